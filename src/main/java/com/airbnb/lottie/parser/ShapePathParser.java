/*
 * Reads one shape path object from Lottie JSON into a ShapePath. It takes the name, index and
 * hidden flag, and AnimatableValueParser reads the animated shape data from the same reader.
 */
package com.airbnb.lottie.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.model.content.ShapePath;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;

class ShapePathParser {
  /**
   * The key order sets the switch cases: 0 is the name, 1 the index, 2 the shape and 3 the hidden
   * flag.
   */
  static JsonReader.Options shapePathOptions = JsonReader.Options.of("nm", "ind", "ks", "hd");

  static ShapePath parseShapePath(
      JsonReader reader, LottieComposition composition) throws EOFException {
    String name = null;
    int ind = 0;
    AnimatableShapeValue shape = null;
    boolean hidden = false;
    while (reader.hasNext()) {
      switch (reader.selectName(shapePathOptions)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          ind = reader.nextInt();
          break;
        case 2:
          shape = AnimatableValueParser.parseShapeData(reader, composition);
          break;
        case 3:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipValue();
      }
    }
    // Missing keys keep their defaults: a null name and shape, index 0, and not hidden.
    return new ShapePath(name, ind, shape, hidden);
  }
}
