package unnamed;

import javax.swing.JFrame;

/**
 * Reference to the main application window.
 * 
 */
public final class FrameHolder {
    
    /**
     * Public mutable field; callers may replace the frame reference.
     */
    public JFrame frame;

    public FrameHolder(JFrame frame) {
        this.frame = frame;
    }
    
}
