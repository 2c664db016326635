package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

// The top panel is just a Swatch, whose color tracks what the
// controls are set to.
//
// We basically have two sets of color controls. In one
// mode the sliders and side text fields are for R, G, and B, with
// H, S, and B in the bottom text fields; in the other mode these
// roles are swapped. The toggle button switches between these two
// modes.

public class ColorEditor extends Panel implements ColorConsumerWithLabel, ActionListener
{

   ColorMapEditor parent;
    
   Swatch swatch;
   Label topLabel1;               /* the top line in panel 2 */
   FlickerlessScrollbar bar1;     /* in the 1st box of panel 2 */
   WatchedTextField sideText1;    /* next to bar */
   Label botLabel1;               /* bottom line */
   WatchedTextField botText1;     

   Label topLabel2;               /* the top line in panel 2 */
   FlickerlessScrollbar bar2;     /* in the 2nd box of panel 2 */
   WatchedTextField sideText2;    /* next to bar */
   Label botLabel2;               /* bottom line */
   WatchedTextField botText2;     
   
   Label topLabel3;               /* the top line in panel 2 */
   FlickerlessScrollbar bar3;     /* in the 3rd box of panel 2 */
   WatchedTextField sideText3;    /* next to bar */
   Label botLabel3;               /* bottom line */
   WatchedTextField botText3;     

   Label filler;                  /* goes above toggle */
   Button toggle;                 /* also in 4th box of panel 3 */

   WatchedTextField sideText[];   /* array of 3 of the sideTexts */
   WatchedTextField botText[];    /* array of 3 of the botTexts */

   String RGBStrings[] = 
   { 
      "Red", "Green", "Blue", "RGB" 
   };
   String HSBStrings[] = 
   { 
      "Hue", "Saturation", "Brightness", "HSB" 
   };
   String HSBShortStrings[] = 
   { 
      "Hue", "Sat.", "Bright.", "HSB" 
   };
   Label topLabels[];             /* redundant store of above */
   Label botLabels[];
   FlickerlessScrollbar bars[];
    
   SliderColorControls sliderControls;
   RGBColorControls rgbControls;
   HSBColorControls hsbControls;
    
   boolean RGB_p;                 /* in RGB mode */
   boolean swatchUnlabeled_p_ = true;
    
   /**
    * Packed as 0xRRGGBB for the Color(int) constructor below.
    */
   static int CREAM = 0xFFFF99;
   Color cream;    

   public ColorEditor(ColorMapEditor parent)
   {
   
      int i;
      Color color;    /* current color being edited */
      Container panel3;
      Container panel2Elements[] = new Panel[3];
      Container panel3Elements[] = new Panel[4];
   
      this.parent = parent;
      color = new Color(0,0,0);
   
      // Must agree with set_rgb_configuration at the end of the constructor. actionPerformed flips
      // this flag.
      RGB_p = true;                /* start off with RGB controls */
 
      /* For setting up a uniform look using constituent set calls */
      String fontDemonSpecial[] = 
      {
         "Courier", "courier", "Dialog", "dialog", "Times", "times"
      };
   
      // Collects only the labels, text fields and toggle for the font pass at the end. The bars
      // and swatch are not added and keep their own fonts.
      Vector controlsElements = new Vector(10);
 
      swatch = new Swatch(50);
      swatch.setBackground(color);

      topLabel1 = new Label(RGBStrings[0]);
      topLabel1.setAlignment(Label.CENTER);
      controlsElements.addElement(topLabel1);
      // The initial value comes from the edited color's component, within the range 0 to 255.
      bar1 = new FlickerlessScrollbar(Scrollbar.HORIZONTAL, 
                                      color.getRed(),
                                      1, 0, 255);
      sideText1 = new WatchedTextField(3);
      controlsElements.addElement(sideText1);
      botLabel1 = new Label(HSBStrings[0]);
      botLabel1.setAlignment(Label.CENTER);
      controlsElements.addElement(botLabel1);
      botText1 = new WatchedTextField(3);
      controlsElements.addElement(botText1);

      topLabel2 = new Label(RGBStrings[1]);
      topLabel2.setAlignment(Label.CENTER);
      controlsElements.addElement(topLabel2);
      bar2 = new FlickerlessScrollbar(Scrollbar.HORIZONTAL, 
                                      color.getGreen(),
                                      0, 0, 255);
      sideText2 = new WatchedTextField(3);
      controlsElements.addElement(sideText2);
      botLabel2 = new Label(HSBStrings[1]);
      botLabel2.setAlignment(Label.CENTER);
      controlsElements.addElement(botLabel2);
      botText2 = new WatchedTextField(3);
      controlsElements.addElement(botText2);
    
      topLabel3 = new Label(RGBStrings[2]);
      topLabel3.setAlignment(Label.CENTER);
      controlsElements.addElement(topLabel3);
      bar3 = new FlickerlessScrollbar(Scrollbar.HORIZONTAL, 
                                      color.getBlue(),
                                      0, 0, 255);
      sideText3 = new WatchedTextField(3);
      controlsElements.addElement(sideText3);
      botLabel3 = new Label(HSBStrings[2]);
      botLabel3.setAlignment(Label.CENTER);
      controlsElements.addElement(botLabel3);
      botText3 = new WatchedTextField(3);
      controlsElements.addElement(botText3);

      filler = new Label("sliders");
      filler.setAlignment(Label.CENTER);
      controlsElements.addElement(filler);    /* above toggle button */

      /* Do resource-related stuff */
      cream = new Color(CREAM);    
    
      toggle = new Button(RGBStrings[3]);
      controlsElements.addElement(toggle);
      toggle.setBackground(cream);
      toggle.addActionListener(this);
    
      // set up the useful arrays
      sideText = new WatchedTextField[3];
      // Index i of sideText, botText, topLabels, botLabels and bars is the same channel. The
      // control objects and the layout loops rely on this shared order.
      sideText[0] = sideText1;
      sideText[1] = sideText2;
      sideText[2] = sideText3;
      botText = new WatchedTextField[3];
      botText[0] = botText1;
      botText[1] = botText2;
      botText[2] = botText3;
      topLabels = new Label[3];
      topLabels[0] = topLabel1;
      topLabels[1] = topLabel2;
      topLabels[2] = topLabel3;
      botLabels = new Label[3];
      botLabels[0] = botLabel1;
      botLabels[1] = botLabel2;
      botLabels[2] = botLabel3;
      bars = new FlickerlessScrollbar[3];
      bars[0] = bar1;
      bars[1] = bar2;
      bars[2] = bar3;
    
      // Go ahead and make the color consumers for these
      sliderControls = new SliderColorControls(this, bars, color);
      rgbControls = new RGBColorControls(this, sideText, color);
      hsbControls = new HSBColorControls(this, botText, color);
    
      // do the layout
      for (i=0; i<3; i++)
      {
         Container tempTF;
        
         tempTF = new Panel();    // for TF and bar
         tempTF.setLayout(new BorderLayout(2,2));
         tempTF.add("West",bars[i]);
         tempTF.add("Center",sideText[i]);
      
         panel2Elements[i] = new Panel();     // label above bar and TF
         panel2Elements[i].setLayout(new GridLayout(2,1,2,2));
         panel2Elements[i].add(topLabels[i]);
         panel2Elements[i].add(tempTF);
      }
    
      panel3 = new Panel();           // quad panel
      for (i=0; i<3; i++)
      {
         panel3Elements[i] = new Panel();
         panel3Elements[i].setLayout(new BorderLayout(2,2));
         panel3Elements[i].add("Center",botLabels[i]);
         panel3Elements[i].add("South",botText[i]);
      }
    
      panel3Elements[3] = new Panel();
      panel3Elements[3].setLayout(new BorderLayout(2,2));
      panel3Elements[3].add("Center",filler);
      panel3Elements[3].add("South",toggle);
    
      panel3.setLayout(new GridLayout(1,4,2,2));
      panel3.add(panel3Elements[0]);
      panel3.add(panel3Elements[1]);
      panel3.add(panel3Elements[2]);
      panel3.add(panel3Elements[3]);
    

      // Five equal-height rows: the swatch, the three label/slider boxes, and the bottom row of
      // four cells.
      setLayout(new GridLayout(5,1,0,0));
    
      add(swatch);
      add(panel2Elements[0]);
      add(panel2Elements[1]);
      add(panel2Elements[2]);
      add(panel3);
    
      sliderControls.setBars(bars);

      // This must come before set_rgb_configuration, which reads the color back from rgbControls.
      rgbControls.setColor(color);  // tells to update textfields from it
  
      set_rgb_configuration();
   
      // Now set the fonts for the whole shebang
      FontSetter fs = new FontSetter(fontDemonSpecial, Font.BOLD, 9);
      // Run last so that every component in controlsElements already exists.
      fs.setComponentFonts(controlsElements);
   
   }
    
   // Black or white per component, whichever contrasts
   // with that component of the given color
   private Color contrastingColor( Color c)
   {
      int r = c.getRed();
      int g = c.getGreen();
      int b = c.getBlue();
      // 128 or below counts as dark and gets 255. For example, (200, 50, 128) gives (0, 255, 255).
      r = (r > 128 ? 0 : 255);
      g = (g > 128 ? 0 : 255);
      b = (b > 128 ? 0 : 255);
      return new Color(r,g,b);
   }
    
   /**
    * The larger swatch font is applied only on the first call; swatchUnlabeled_p_ then stays
    * false. The text color follows the current background.
    */
   public void setLabel(String labelString)
   {
      // If this is the first time we're going to label
      // the Swatch, set its font up bigger.
      if (swatchUnlabeled_p_)
      {
         Vector permanentGroup = new Vector(2);
         permanentGroup.addElement(swatch);
         String fontDemonSpecial[] = 
         {
            "Courier", "courier", "Dialog", "dialog", "Times", "times"
         };
         FontSetter fiddleFont = new FontSetter(fontDemonSpecial, 
                                                Font.BOLD, 20);
         fiddleFont.setComponentFonts(permanentGroup);
         swatchUnlabeled_p_ = false;
      }
   
      Color c = swatch.getBackground();
   
      swatch.setForeground(contrastingColor(c));
      swatch.setText(labelString);
   }


   /**
    * The color is read before the text fields are rebound, then pushed to every control, so
    * switching modes never changes the color.
    */
   void set_rgb_configuration()
   {
      Color c;
   
      /* get all the texts where they belong */
      c = rgbControls.getColor();
      rgbControls.setTextFields(sideText);
      rgbControls.setColor(c);          
      hsbControls.setTextFields(botText);
      hsbControls.setColor(c);
   
      sliderControls.setColor(c);
   
      /* reset labels */
      int i;
      for (i=0; i<topLabels.length; i++)
      {
         topLabels[i].setText(RGBStrings[i]);
         // In RGB mode the bottom row uses the short HSB names.
         botLabels[i].setText(HSBShortStrings[i]);
      }
   
      // The toggle shows the mode now active.
      toggle.setLabel(RGBStrings[3]);
   }
    
   void set_hsb_configuration()
   {
      Color c;

      /* get all the texts where they belong */
      c = rgbControls.getColor();
      // The RGB and HSB text fields swap places compared with set_rgb_configuration.
      rgbControls.setTextFields(botText);
      rgbControls.setColor(c);          
      hsbControls.setTextFields(sideText);
      hsbControls.setColor(c);
   
      sliderControls.setColor(c);
   
      /* reset labels */
      int i;
      for (i=0; i<topLabels.length; i++)
      {
         topLabels[i].setText(HSBStrings[i]);
         botLabels[i].setText(RGBStrings[i]);
      }
      toggle.setLabel(HSBStrings[3]);
   }

   /* Called by one of the color producers when its value changes;
   updates the other producers and the swatch, and passes the color
   on to the parent when sendBack is set. */
   void shareValue(ColorProducer c, boolean sendBack)
   {
      Color temp;

      temp = c.getColor();
      // The producer that reported the change is skipped, so it is not rewritten while its own
      // change is being handled.
      if (c != rgbControls)  rgbControls.setColor(temp);
      if (c != hsbControls)  hsbControls.setColor(temp);    
      if (c != sliderControls)  sliderControls.setColor(temp);
      swatch.setBackground(temp);
      swatch.setForeground(contrastingColor(temp));
      swatch.repaint();

      if (sendBack)
      {
         parent.setColor(temp);
      }
   }

   /**
    * Unlike shareValue, this never calls parent.setColor, so a color pushed in from outside is not
    * sent back.
    */
   public void setColor(Color newColor)
   {
      rgbControls.setColor(newColor);
      hsbControls.setColor(newColor);    
      sliderControls.setColor(newColor);
      swatch.setBackground(newColor);
      swatch.setForeground(contrastingColor(newColor));
      swatch.repaint();
   }
    
    
    
   /* This accounts for the toggle button */
   public void actionPerformed (ActionEvent e)
   {
   
      /* toggle and reset labels and fields */
      RGB_p = !RGB_p;
      // The toggle is the only component this editor registers itself on, so each event flips
      // between the two modes.
      if (RGB_p)
         set_rgb_configuration();
      else 
         set_hsb_configuration();
   }
    
}
