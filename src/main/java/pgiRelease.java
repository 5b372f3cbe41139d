/**
 * Holds fixed release identification strings as package-visible static constants, read directly
 * without creating an instance of the class.
 */
class pgiRelease {
    protected static final String vsn = "18.5";
    protected static final String bld = "-0";    // build revision
    protected static final String subver = "151430";
    protected static final String date = "May 2018";
    protected static final String year = "2018";

    protected static final String dvsn = "2018.0524";
}
