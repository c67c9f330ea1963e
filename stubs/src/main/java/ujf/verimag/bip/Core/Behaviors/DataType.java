// Stand-in for the outside model library: a data type (in this model always an OpaqueElement whose body is the C type).
package ujf.verimag.bip.Core.Behaviors;

public interface DataType {
}
