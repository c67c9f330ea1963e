// Stand-in for the outside model library: writes C code fragments to a stream.
package ujf.verimag.bip.cgeneration;

import java.io.PrintStream;

import ujf.verimag.bip.cmodel.CExpression;
import ujf.verimag.bip.cmodel.CStm;

public class CFileGen {
	/** Inline when {@code inExpression}; otherwise as a statement line "e;". */
	public void generateExpression(CExpression e, PrintStream out, boolean inExpression) {
		if (e == null)
			return;
		if (inExpression)
			out.print(e.getText());
		else
			out.println(e.getText() + ";");
	}

	public void generateStm(CStm s, PrintStream out) {
		if (s != null)
			out.print(s.getText());
	}
}
