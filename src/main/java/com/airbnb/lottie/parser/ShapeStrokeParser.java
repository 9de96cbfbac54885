/*
 * Reads a stroke object from Lottie JSON into a ShapeStroke. Color, width and opacity are read as
 * animated values, and the cap and join styles, miter limit and hidden flag are read as plain
 * values. An optional dash array holds small objects whose name sets their role: either the
 * offset, or a dash or gap length that is appended to the pattern in order. Opacity falls back to
 * a fixed value when the key is absent.
 */
package com.airbnb.lottie.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableColorValue;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.content.ShapeStroke;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShapeStrokeParser {
  /**
   * Switch cases follow this key order, from 0 for nm through 8 for the dash array d.
   */
  private static final JsonReader.Options strokeOptions =
      JsonReader.Options.of("nm", "c", "w", "o", "lc", "lj", "ml", "hd", "d");

  static ShapeStroke parseShapeStroke(
      JsonReader reader, LottieComposition composition) throws EOFException {
    String name = null;
    AnimatableColorValue color = null;
    AnimatableFloatValue width = null;
    AnimatableFloatValue offset = null;
    ShapeStroke.LineCapType capType = null;
    ShapeStroke.LineJoinType joinType = null;
    float miterLimit = 0f;
    AnimatableIntegerValue opacity = null;
    List<AnimatableFloatValue> lineDashPattern = new ArrayList<>();
    boolean hidden = false;

    while (reader.hasNext()) {
      switch (reader.selectName(strokeOptions)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          color = AnimatableValueParser.parseColor(reader, composition);
          break;
        case 2:
          width = AnimatableValueParser.parseFloat(reader, composition);
          break;
        case 3:
          opacity = AnimatableValueParser.parseInteger(reader, composition);
          break;
        case 4:
          // Cap codes are 1-based in the JSON, so 1 selects the first LineCapType constant, and a
          // code outside the enum's range throws ArrayIndexOutOfBoundsException.
          capType = ShapeStroke.LineCapType.values()[reader.nextInt() - 1];
          break;
        case 5:
          // Join codes use the same 1-based mapping, so code 2 picks the second LineJoinType
          // constant.
          joinType = ShapeStroke.LineJoinType.values()[reader.nextInt() - 1];
          break;
        case 6:
          miterLimit = (float) reader.nextDouble();
          break;
        case 7:
          hidden = reader.nextBoolean();
          break;
        case 8:
          reader.beginArray();
          while (reader.hasNext()) {
            String n = null;
            reader.beginObject();
            AnimatableFloatValue val = null;
            while (reader.hasNext()) {
              // Each dash entry is read from two keys: n names its role and v holds its animated
              // length; unlisted keys are passed over, name and value.
              switch (reader.selectName(dashOptions)) {
                case 0:
                  n = reader.nextString();
                  break;
                case 1:
                  val = AnimatableValueParser.parseFloat(reader, composition);
                  break;
                default:
                  reader.skipName();
                  reader.skipValue();
              }
            }
            reader.endObject();

            // An entry named o becomes the offset. Entries named d and g both append to the
            // pattern, so dashes and gaps alternate in JSON order, and any other name is ignored.
            switch (n) {
              case "o":
                offset = val;
                break;
              case "d":
                // fallthrough
              case "g":
                // Any dash or gap entry marks the whole composition as using dash patterns.
                composition.setHasDashPattern(true);
                lineDashPattern.add(val);
                break;
            }
          }
          reader.endArray();
          if (lineDashPattern.size() == 1) {
            // If there is only 1 value then it is assumed to be equal parts on and off.
            lineDashPattern.add(lineDashPattern.get(0));
          }
          break;
        default:
          reader.skipValue();
      }
    }
    // An absent opacity becomes a single fixed keyframe of 100 rather than staying null.
    if (opacity == null) {
      opacity = new AnimatableIntegerValue(Collections.singletonList(new Keyframe<Integer>(100)));
    }
    return new ShapeStroke(
        name, offset, lineDashPattern, color, opacity, width, capType, joinType, miterLimit, hidden);
  }

  /**
   * Keys of one dash entry: 0 is its role name and 1 is its value.
   */
  private static final JsonReader.Options dashOptions = JsonReader.Options.of("n", "v");
}
