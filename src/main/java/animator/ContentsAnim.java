/*
 * Holds one animated layer: an array of frame images plus a private Index that steps through them
 * on a time schedule, driven by updateIndex calls from a timer. Frames come either from numbered
 * classpath resources under /images or from a supplied array, and copy makes another layer sharing
 * the same images but starting at a different frame.
 */
package animator;

import debug.Debuggable;

import java.util.Arrays;

import javafx.scene.image.Image;

public class ContentsAnim extends Debuggable implements Cloneable{
    public Image[] imageArray;
    public final Index index;
    public final String fileBaseName;
    public final String path;
    private int size;

    private class Index {
        private int current;
        private int arrLen;
        private long speed;
        private long nextUpdate;

        public Index(int arrLen, int start, long speed) {
            current = start;
            this.speed = speed;
            nextUpdate = 0;
            this.arrLen = arrLen;
        }

        /**
         * Advances at most one frame per call and wraps with modulo; nextUpdate starts at 0, so
         * the first call always advances. Example: arrLen 4, current 0, speed 100: update(50)
         * gives 1 and nextUpdate 150, update(120) changes nothing, update(150) gives 2.
         */
        public void update(long time) {
            if (time >= nextUpdate) {
                current = (current + 1) % arrLen;
                nextUpdate = time + speed;
            }
        }

        public int getCurrentFrameIndex() {
            return current;
        }

    }

    public ContentsAnim(String fileBaseName, int length, int loopCurrentIndex, long nanosPerFrame) {
        super(ContentsAnim.class.getSimpleName());
        this.index = new Index(length, loopCurrentIndex, nanosPerFrame);
        this.fileBaseName = fileBaseName;
        this.path = "/images";
        imageArray = new Image[length];
        this.size = length;

        // With the empty base name nothing is loaded here and every slot stays null until
        // replaced.
        if (fileBaseName != "") {

            String fileFolderInResources = this.path;
            if (!(fileFolderInResources.endsWith("/") || fileFolderInResources.endsWith("\\\\"))) {
                fileFolderInResources = fileFolderInResources + "/";
            }
            for (int i = 0; i < length; i++) {
                // Base name rain with length 3 loads /images/rain1.png, rain2.png and rain3.png
                // into slots 0 to 2.
                String path = fileFolderInResources + fileBaseName + (i + 1) + ".png";
                Image img = new Image(getClass().getResourceAsStream(path));
                imageArray[i] = img;
            }
        }
    }

    /**
     * Frame count and timing come from length rather than from the array's own length, so length
     * must not exceed it or getCurrentImage can index past the end.
     */
    public ContentsAnim(Image[] imageArray, int length, int loopCurrentIndex, long nanosPerFrame) {
        this("", length, loopCurrentIndex, nanosPerFrame);
        this.imageArray = Arrays.copyOf(imageArray, imageArray.length);
    }

    /**
     * A layer with fewer than two frames never advances, which also keeps the modulo in Index away
     * from a zero length.
     */
    public void updateIndex(long now) {
        if (this.size > 1) {
            index.update(now);
        }
    }

    public int getCurrentFrameIndex() {
        return index.getCurrentFrameIndex();
    }

    public Image getCurrentImage() {
        return imageArray[getCurrentFrameIndex()];
    }

    @Override
    public void printDebug() {
        for (int i = 0; i < imageArray.length; i++) {
            System.out.println(ContentsAnim.class.getSimpleName() + " Images: loaded " + imageArray[i].getUrl()
                    + " error=" + imageArray[i].isError());
        }
    }

    /**
     * The new layer shares this image array rather than copying it, keeps the same speed and
     * starts at frame i.
     */
    public ContentsAnim copy(int i) {
        ContentsAnim cp = new ContentsAnim("", imageArray.length ,i, this.index.speed);
        cp.imageArray = this.imageArray;
        return cp;
    }

}
