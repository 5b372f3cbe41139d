/** This class groups together a stack frame location and
 * the frame number. We use this to group together information
 * obtained from the up and down commands.
 */
class UpDown {
    private int frame;
    private DbgLocation loc;

    // Default constructor
    UpDown() {
        frame = -1;
        loc = new DbgLocation();
    }
    
    UpDown(int frame, DbgLocation loc) {
        this.frame = frame;
        this.loc = loc;
    }
    
    /**
     * Delegates to the location, so a null loc passed to the constructor fails here.
     */
    public long address() {
        return (loc.address());
    }
        
    public int frame() {
        return frame;
    }
    
    public DbgLocation loc() {
        return loc;
    }
    
    public String toString() {
        return("Frame: " + frame + "\n" + loc.toString());
    }
}
