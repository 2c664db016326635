package PelvoNia.GIFDecoderPkg;

import java.awt.AWTException;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

//
// GIFDecoder
//

public class GIFDecoder {

private boolean initialized_p_ = false;
public boolean initialized_p(){return initialized_p_;}

// ---- instance variables ------------------------------------

private Header header_;
public Header header(){return header_;}

private LogicalScreenDescriptor logicalScreenDescriptor_;
public LogicalScreenDescriptor logicalScreenDescriptor(){return logicalScreenDescriptor_;}

private RGBxSizeSequence globalRGBTable_;
public RGBxSizeSequence globalRGBTable(){return globalRGBTable_;}

// Look at class ApplicationExtension.
private Vector applicationExtensions_;
public Vector applicationExtensions(){return applicationExtensions_;}

// Look at class CommentExtension.
private Vector commentExtensions_;
public Vector commentExtensions(){return commentExtensions_;}

private Vector graphicBlocks_;
public Vector graphicBlocks(){return graphicBlocks_;}

// ---- instance ----------------------------------------------

/*

      GIF89 stream syntax

<GIF89 Data Stream> ::= ..
                        <Header>
                        <Logical Screen>
                        <Data>
                        <Trailer>

<Logical Screen> :: =        <Logical Screen Descriptor>
                        [<Global Color Table>]

<Data> ::=                <Graphic Block> | 
                        <Special-Purpose Block>

<Graphic Block> ::=        [<Graphic Control Extension>]
                        <Graphic-Rendering Block>

<Graphic-Rendering Block> ::= <Table-Based Image> |
                        Plain Text Extension

<Table-Based Image> ::=        <Image Descriptor>
                        [<Local Color Table>]
                        <Image Data>

<Special-Purpose Block> ::= Application Extension |
                        Comment Extension

<GIF Data Stream> ::= Header Screen_Data Images Trailer
Images ::= Image | Image GIF_Data_Stream
Screen_Data ::= Screen_Descriptor [Global_Color_Map]
Image ::= Image_Descriptor [Local_Color_Map] Raster_Data

*/

  // Codes
  final int TRAILER = 0x3B,
            ZERO = 0x00,
            // Start block codes
            IMAGE = 0x2C,
            EXTENSION = 0x21,
            // Extension label codes
            APPLICATION = 0xFF,
            COMMENT = 0xFE,
            CONTROL = 0xF9,
            TEXT = 0x01;

  public GIFDecoder(InputStream is, boolean pixelSkipping_p)
      throws AWTException, IOException
  {

    int code;
    GraphicsControl control = null;
  
    if(is == null){
      throw new IOException("File does not exist.");
    }

    applicationExtensions_ = new Vector();
    commentExtensions_ = new Vector();
    graphicBlocks_ = new Vector();
  
    BufferedInputStream bis = new BufferedInputStream(is);
  
    header_ = new Header(bis);
  
    logicalScreenDescriptor_ = new LogicalScreenDescriptor(bis);
  
    if(logicalScreenDescriptor_.globalRGBTableFlag()){
      globalRGBTable_ =
          new RGBxSizeSequence(bis, logicalScreenDescriptor_.sizeOfRGBTable());
    }

    // There are four possibilities here:  Trailer, Image, Extension or non-standard Zero code.
    code = bis.read();
    while(code != TRAILER){

      switch(code){

    case EXTENSION:
        // Hmm, question is: CONTROL chain must start with EXTENSION and end with
      // TEXT or IMAGE (or leave dangling).
      if(header().version87_p()){
        throw new AWTException("Illegal extension in GIF87a file.");
      }
      control = null;
      code = bis.read();
      if(code == CONTROL){
        control = new GraphicsControl(bis);
        code = bis.read();
        // A plain text block after the control block comes with its own extension introducer.
        if(code == EXTENSION) code = bis.read();
      }
      switch(code){
    case COMMENT:
        if(control != null){
        throw new AWTException("Control block preceeds Comment block.");
        }
      commentExtensions_.addElement(new CommentExtension(bis));
      break;
    case APPLICATION:
        if(control != null){
        throw new AWTException("Control block preceeds Application block.");
        }
      applicationExtensions_.addElement(new ApplicationExtension(bis));
      break;
    case TEXT:
      graphicBlocks_.addElement(new TextExtension(bis, control));
      break;
    case IMAGE:
      graphicBlocks_.addElement(new GraphicsBlock(bis, control, pixelSkipping_p));
      break;
    default:
      throw new AWTException("Unknown extension label code " + code);
      }
      break;

    case IMAGE:
      graphicBlocks_.addElement(new GraphicsBlock(bis, null, pixelSkipping_p));
      break;

    case ZERO:
      initialized_p_ = true;
      return;

      default:
      throw new AWTException("Unknown block code " + code);
      }

      code = bis.read();
    }

    initialized_p_ = true;
  }

  public int getWidth(){
    return width();
  }

  public int getWidth(int i){
    return width(i);
  }

  public int getHeight(){
    return height();
  }

  public int getHeight(int i){
    return height(i);
  }

  public byte[] pixelsAsIndices(int i){
    if(i >= graphicBlocks_.size()){
      return null;
    }else{
      return ((GraphicsBlock) graphicBlocks_.elementAt(i)).pixels;
    }
  }

  public byte[] pixelsAsIndices(){
    int i = 0;
    if(i >= graphicBlocks_.size()){
      return null;
    }else{
      return ((GraphicsBlock) graphicBlocks_.elementAt(i)).pixels;
    }
  }

  public int width(int i){
    if(i >= graphicBlocks_.size()){
      return -1;
    }else{
      return ((GraphicsBlock) graphicBlocks_.elementAt(i)).imageDescriptor().width();
    }
  }

  public int width(){
    int i = 0;
    if(i >= graphicBlocks_.size()){
      return -1;
    }else{
      return ((GraphicsBlock) graphicBlocks_.elementAt(i)).imageDescriptor().width();
    }
  }

  public int height(int i){
    if(i >= graphicBlocks_.size()){
      return -1;
    }else{
      return ((GraphicsBlock) graphicBlocks_.elementAt(i)).imageDescriptor().height();
    }
  }

  public int height(){
    int i = 0;
    if(i >= graphicBlocks_.size()){
      return -1;
    }else{
      return ((GraphicsBlock) graphicBlocks_.elementAt(i)).imageDescriptor().height();
    }
  }

  public boolean transparentPixelP(int i){
    if(i >= graphicBlocks_.size()){
      return false;
    }
    GraphicsBlock gb = ((GraphicsBlock) graphicBlocks_.elementAt(i));
    if(gb == null){
      return false;
    }
    if(gb.control() == null){
      return false;
    }
    return gb.control().transparentColorFlag();
  }

  public boolean transparentPixelP(){
    int i = 0;
    if(i >= graphicBlocks_.size()){
      return false;
    }
    GraphicsBlock gb = ((GraphicsBlock) graphicBlocks_.elementAt(i));
    if(gb == null){
      return false;
    }
    if(gb.control() == null){
      return false;
    }
    return gb.control().transparentColorFlag();
  }

  public int transparentPixelIndex(int i){
    if(i >= graphicBlocks_.size()){
      return -1;
    }else{
      GraphicsControl gc = ((GraphicsBlock) graphicBlocks_.elementAt(i)).control();
      // Blocks without a graphics control extension have no transparent index.
      return gc == null ? -1 : gc.transparentColorIndex();
    }
  }

  public int transparentPixelIndex(){
    int i = 0;
    if(i >= graphicBlocks_.size()){
      return -1;
    }else{
      GraphicsControl gc = ((GraphicsBlock) graphicBlocks_.elementAt(i)).control();
      // Blocks without a graphics control extension have no transparent index.
      return gc == null ? -1 : gc.transparentColorIndex();
    }
  }

  public String getApplicationData(String identifier, String authenticationCode){
    if(applicationExtensions_ == null){
      return null;
    }
    ApplicationExtension ae;
    for(int i = 0; i < applicationExtensions_.size(); i += 1){
      ae = (ApplicationExtension) applicationExtensions_.elementAt(i);
      if(identifier.equals(ae.identifier()) &&
         (Util.bytesToString(ae.authenticationCode)).equals(authenticationCode)){
        return ae.data();
      }
    }
    return null;
  }

}
