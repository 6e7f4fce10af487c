// Stand-in for androidx.percentlayout (not served by Maven Central): the part of PercentLayoutHelper that
// PercentRelativeLayout and MainActivity use.
package androidx.percentlayout.widget;

public class PercentLayoutHelper {

    // Size of a child as a fraction of its parent's; a negative value leaves the child's own size.
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
    }
}
