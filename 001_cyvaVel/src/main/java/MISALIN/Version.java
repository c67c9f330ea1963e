package MISALIN;

public class Version {

	/**
	 * Same text as the banner in MisaLin.main, which writes it literally rather than reading this
	 * constant.
	 */
	public static final String version = "trunk@3517";
}
