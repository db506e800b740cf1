package in.pelmeria.triangleindicator;

public final class R {
    public static final class attr {
        /**  Custom color for the triangle line 
         */
        public static final int color=0x7f010066;
        /**  Fill color for the area beside the triangle 
         */
        public static final int fill=0x7f010067;
        /**  Position of the triangle in dip 
         */
        public static final int position=0x7f010065;
        public static final int reverse=0x7f01006a;
        /**  Line width 
         */
        public static final int strokeWidth=0x7f010068;
        /**  Triangle top angle 
         */
        public static final int topAngle=0x7f010069;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020132;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
    }
    public static final class style {
        /**  Base application theme. 
         */
        public static final int AppBaseTheme=0x7f080008;
        /**  Application theme. 
         */
        public static final int AppTheme=0x7f080007;
    }
    public static final class styleable {
        /**  Attributes that can be used with a TriangleIndicator.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #TriangleIndicator_color in.pelmeria.triangleindicator:color}</code></td><td> Custom color for the triangle line </td></tr>
           <tr><td><code>{@link #TriangleIndicator_fill in.pelmeria.triangleindicator:fill}</code></td><td> Fill color for the area beside the triangle </td></tr>
           <tr><td><code>{@link #TriangleIndicator_position in.pelmeria.triangleindicator:position}</code></td><td> Position of the triangle in dip </td></tr>
           <tr><td><code>{@link #TriangleIndicator_reverse in.pelmeria.triangleindicator:reverse}</code></td><td></td></tr>
           <tr><td><code>{@link #TriangleIndicator_strokeWidth in.pelmeria.triangleindicator:strokeWidth}</code></td><td> Line width </td></tr>
           <tr><td><code>{@link #TriangleIndicator_topAngle in.pelmeria.triangleindicator:topAngle}</code></td><td> Triangle top angle </td></tr>
           </table>
           @see #TriangleIndicator_color
           @see #TriangleIndicator_fill
           @see #TriangleIndicator_position
           @see #TriangleIndicator_reverse
           @see #TriangleIndicator_strokeWidth
           @see #TriangleIndicator_topAngle
         */
        public static final int[] TriangleIndicator = {
            0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068,
            0x7f010069, 0x7f01006a
        };
        /**
          <p>This symbol is the offset where the {@link in.pelmeria.triangleindicator.R.attr#color}
          attribute's value can be found in the {@link #TriangleIndicator} array.


          @attr name in.pelmeria.triangleindicator:color
        */
        public static final int TriangleIndicator_color = 1;
        /**
          <p>This symbol is the offset where the {@link in.pelmeria.triangleindicator.R.attr#fill}
          attribute's value can be found in the {@link #TriangleIndicator} array.


          @attr name in.pelmeria.triangleindicator:fill
        */
        public static final int TriangleIndicator_fill = 2;
        /**
          <p>This symbol is the offset where the {@link in.pelmeria.triangleindicator.R.attr#position}
          attribute's value can be found in the {@link #TriangleIndicator} array.


          @attr name in.pelmeria.triangleindicator:position
        */
        public static final int TriangleIndicator_position = 0;
        /**
          <p>This symbol is the offset where the {@link in.pelmeria.triangleindicator.R.attr#reverse}
          attribute's value can be found in the {@link #TriangleIndicator} array.


          @attr name in.pelmeria.triangleindicator:reverse
        */
        public static final int TriangleIndicator_reverse = 5;
        /**
          <p>This symbol is the offset where the {@link in.pelmeria.triangleindicator.R.attr#strokeWidth}
          attribute's value can be found in the {@link #TriangleIndicator} array.


          @attr name in.pelmeria.triangleindicator:strokeWidth
        */
        public static final int TriangleIndicator_strokeWidth = 3;
        /**
          <p>This symbol is the offset where the {@link in.pelmeria.triangleindicator.R.attr#topAngle}
          attribute's value can be found in the {@link #TriangleIndicator} array.


          @attr name in.pelmeria.triangleindicator:topAngle
        */
        public static final int TriangleIndicator_topAngle = 4;
    };
}
