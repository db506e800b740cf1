/*
 * A mutable record of one media track with only public fields and no behavior; the TYPE_ constants
 * give integer codes for audio, video, text, meta and unknown kinds.
 */
package org.videolan.vlc.betav7neon;

public class TrackInfo {
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_META = 3;
    public static final int TYPE_UNKNOWN = -1;

    public int Id;
    public int Type;
    public String Codec;
    public String Language;
    public String Genre;
    public String Album;
    public String Title;
    public String Artist;
    public String ArtworkURL;
    public int Channels;
    public int Samplerate;

    public int Width;
    public int Height;
    public float Framerate;

    public long Length;
}
