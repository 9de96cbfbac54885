/*
 * Reads a trim path object from Lottie JSON into a ShapeTrimPath. It takes animated start, end and
 * offset values, a name, a trim type chosen by integer id, and a hidden flag.
 */
package com.airbnb.lottie.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableFloatValue;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;

class ShapeTrimPathParser {
  /**
   * Cases follow this key order: 0 to 2 are start, end and offset, 3 is the name, 4 the type id
   * and 5 the hidden flag.
   */
  private static final JsonReader.Options trimPathOptions =
      JsonReader.Options.of("s", "e", "o", "nm", "m", "hd");

  static ShapeTrimPath parseShapeTrimPath(
      JsonReader reader, LottieComposition composition) throws EOFException {
    String name = null;
    ShapeTrimPath.Type type = null;
    AnimatableFloatValue start = null;
    AnimatableFloatValue end = null;
    AnimatableFloatValue offset = null;
    boolean hidden = false;

    while (reader.hasNext()) {
      switch (reader.selectName(trimPathOptions)) {
        case 0:
          // All three trim values use the three-argument parseFloat with false, unlike plain float
          // fields elsewhere, which use the two-argument form.
          start = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 1:
          end = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 2:
          offset = AnimatableValueParser.parseFloat(reader, composition, false);
          break;
        case 3:
          name = reader.nextString();
          break;
        case 4:
          // Type.forId maps the integer id to a trim type; a path with no m key keeps a null type.
          type = ShapeTrimPath.Type.forId(reader.nextInt());
          break;
        case 5:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipValue();
      }
    }

    return new ShapeTrimPath(name, type, start, end, offset, hidden);
  }
}
