package telleVan;

import java.util.ArrayList;
import java.util.List;

import ujf.verimag.bip.Core.Behaviors.PortDefinition;

public class Configuration {
  // control state type, name
  public static final String bipCtrlLocType  = "int";
  /**
   * This is the C control variable that the switch tests and each transition assigns.
   */
  public static final String bipCtrlLocName = "BIP_CTRL_LOC";

  // queue API names (as used in NPL)
  public static final String sendAPIName = "Q_PUSH";
  public static final String recvAPIName = "Q_POP";

  // port name prefixes identifying send/recv ports
  public static final String sendIdentifier = "DOL_write";
  public static final String recvIdentifier = "DOL_read";

  // NPL Includes, Variables
  public static final String[] NPLIncludes = {
    "<npl/resource.h>",
    "<npl/queue.h>",
    "<test.h>"
  };

  /**
   * Emitted inside the execute function. The send/recv lines read and write status and
   * tmp_segment.
   */
  public static final String[] NPLVariables = {
    "int         status;",
    "segment_t  tmp_segment;",
  };

  // port type selectors
  public static boolean isSendPort(PortDefinition pd) {
    return pd.getName().startsWith(sendIdentifier);
  }

  public static boolean isRecvPort(PortDefinition pd) {
    return pd.getName().startsWith(recvIdentifier);
  }

  // generate associated code for send/recv ports
  // NB: code assumes presence of "address" and "size"
  // variables as data parameters
  public static List<String> getSendData(String name) {
    // name is a queue handle such as "Q_write_1". The lines go inside a transition block.
    List<String> code = new ArrayList<String>();

    code.add("tmp_segment.base = address;");
    code.add("tmp_segment.size = size;");
    code.add("status = " + Configuration.sendAPIName + "(" + name + ", NULL, &tmp_segment);");
    code.add("TEST_ASSERT(status == Q_SUCCESS);");

    return code;
  }

  public static List<String> getRecvData(String name) {
    // This is the same as getSendData except for the queue call.
    List<String> code = new ArrayList<String>();

    code.add("tmp_segment.base = address;");
    code.add("tmp_segment.size = size;");
    code.add("status = " + Configuration.recvAPIName + "(" + name + ", NULL, &tmp_segment);");
    code.add("TEST_ASSERT(status == Q_SUCCESS);");

    return code;
  }
}
