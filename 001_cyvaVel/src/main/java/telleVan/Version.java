/*
 * Holds a single constant version string, "0.0".
 */
package telleVan;

public class Version {
    
    public final static String version = "0.0";
}
