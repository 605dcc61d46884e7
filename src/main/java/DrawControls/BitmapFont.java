/*
 * Draws text from a bitmap font whose glyphs all sit on one sprite sheet. The constructor reads
 * each glyph's sheet offset and advance from a metrics resource. loadImage must then be called to
 * load the sheet and build fifteen recoloured copies of it. drawString maps each character to a
 * glyph index and clips the whole sheet down to that glyph's cell, so the glyph lands at the pen
 * position.
 */
package DrawControls;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

  //
  // Attributes
  //

  private int[] glyphX;
  private int[] glyphY;
  private int[] advances;
  /**
   * Slot 0 holds the loaded sheet and slots 1 to 15 hold its recoloured copies; the slot number is
   * the shade passed to drawString.
   */
  private Image[] pages=new Image[16];
  private int glyphCount;
  private int lineHeight;

  /**
   * Colour k replaces opaque black in sheet copy k; entry 0 is not used because slot 0 keeps the
   * original sheet.
   */
  private static final int[] palette =
    { 0x000000,0xAA0000,0x00D200,0xAA5522,
      0x0000AA,0xAA00AA,0x00AAAA,0xAAAAAA,
      0x444444,0xFF4444,0x44FF44,0xFFFF44,
      0x4444FF,0xFF44FF,0x44FFFF,0xFFFFFF };



  //
  // Constructors
  //

  public BitmapFont(String fileName) {
    // The metrics layout is one skipped byte, a glyph count, the line height, then three bytes per
    // glyph: x, y and advance minus one.
    try {
  		InputStream in = this.getClass().getResourceAsStream(fileName);

      in.read(); // First byte is unused.
	  glyphCount=in.read();
	  lineHeight=in.read();

  	  glyphX=new int[glyphCount];
  	  glyphY=new int[glyphCount];
  	  advances=new int[glyphCount];

  	  for (int i=0;i<glyphCount;i++) {
    		glyphX[i]=in.read();
    		glyphY[i]=in.read();
    		advances[i]=in.read()+1;
  	  }
  	  in.close();


    } catch (IOException e) {
    }
  }



  //
  // Public Methods
  //

  public final void loadImage(String fileName) {
    try {
      // buildShades runs after this even if loading failed, so a missing image ends in a failure
      // there rather than here.
      pages[0]=Image.createImage(fileName);
    } catch (IOException ioExcp) {
    }
    buildShades();
  }

  private int getAdvance(char c) {
    int index;
    return (index=charToIndex(c))>=0 && index<glyphCount ?
       advances[index] : 0;
  }

  public final int measureWidth(String s) {
    int result = 0;
    for (int i=0; i<s.length(); i++)
      result += getAdvance(s.charAt(i));
    return result;
  }

  public final int getHeight() {
    return lineHeight;
  }

  public final void drawString(Graphics g,int x, int y, String s, int shade) {
  
    int advance, sy, sx,
        clipX=g.getClipX(),
        clipY=g.getClipY(),
        clipWidth=g.getClipWidth(),
        clipHeight=g.getClipHeight();

    int index; // character index

    for (int i=0; i<s.length(); i++) {
      if ((index=charToIndex(s.charAt(i)))<0  || index>=glyphCount) {
      	continue;
      }
      advance=advances[index];

      // Index 0 is space, and control characters map to it as well, so it only moves the pen
      // forward.
      if (index>0) {

        // The sheet origin is computed before x is clipped, so the glyph stays in place while only
        // its visible part is drawn.
        sx=x-glyphX[index];
        sy=y-glyphY[index];

        // For example, with clipX 10, x 6 and advance 8, the advance shrinks to 4 and x becomes
        // 10.
        if (x < clipX) {
          if (x+advance <= clipX) {
            x+=advance;
            continue;
          }
          advance-=clipX-x;
          x=clipX;
        }
        if (x+advance > clipX+clipWidth) {
          if (x >= clipX+clipWidth) break;
          advance = clipX+clipWidth-x;
        }

        // The clip set here is the one glyph cell, replacing the caller's clip, which is restored
        // after the loop.
        g.setClip(x,y,advance,lineHeight);

        g.drawImage(pages[shade],sx,sy,Graphics.LEFT | Graphics.TOP);

      }
      x+=advance;
    }
    g.setClip(clipX,clipY,clipWidth,clipHeight);
  }


  private static int charToIndex(char c) {
    if (c == '\r' || c == '\n'
    || (c >= 0x7f && c <= 0x90)
    || (c >= 0x98 && c <= 0xa3)
    || (c >= 0xa5 && c <= 0xa7)
    || c == 0xac
    || (c >= 0xaf && c <= 0xb7)
    || (c >= 0xbb && c <= 0xbf)) return 0;

    // Printable ASCII is shifted down by 0x20, so space becomes 0 and 'A' (0x41) becomes 33.
    if (c > 0x1F && c < 0x7f) c -= 0x20;

    return
      c ==0xa0 ?  0 :

      c == 0x91 || c == 0x92 || c == 0xa4 ?  7 : //'

      c == 0x93 || c == 0x94 ?  2 : // "

      c == 0x95 ?  10 :
      c==0x96 || c==0x97 || c==0xad ? 13 : //- En dash Em dash vanishing dash

      c==0xa9 ? 96 :	// (c)
      c==0xaa ? 101 :
      c==0xab ? 97 :	// <<
      c==0xae ? 98  :	// (R)
      c==0xb9 ? 100 :	// 1sup
      c==0xba ? 101 :
      c==0xbb ? 102 :   // >>
      c>0x40f && c<0x450 ? c-0x410+0x67 :
      c==0x401 ? c-0x401+0x61 :

      c==0x451 ? c-0x451+0x65 : c;
  }

  //
  // Private Methods
  //

  private void buildShades() {
    int height=pages[0].getHeight();
    int width=pages[0].getWidth();
    
	long mem;

    // Free memory is sampled only for the printed report.
    mem = Runtime.getRuntime().freeMemory();

    int[] pixels = new int[height*width];

    for (int k=1; k<=15; k++) {

      // The original pixels are fetched again on every pass because the previous pass changed the
      // array in place.
      pages[0].getRGB(pixels,0,width,0,0,width,height);

      for (int i=0; i<width*height; i++) {
        if (pixels[i]==0xff000000) pixels[i]=0xff000000|palette[k];
      }

      pages[k]=Image.createRGBImage(pixels,width,height,true);
    }

    System.gc();
    
    System.out.println("\ncreateimage mem used: "+ (Runtime.getRuntime().freeMemory()-mem));
    System.out.println("total mem used: "+ (Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()));
  }


}
