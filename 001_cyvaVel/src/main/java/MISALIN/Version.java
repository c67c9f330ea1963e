package MISALIN;

public class Version {

	/**
	 * The version that MisaLin.main prints in its banner.
	 */
	public static final String version = "trunk@3517";
}
