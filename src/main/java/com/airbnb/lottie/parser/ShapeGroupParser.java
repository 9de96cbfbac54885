/*
 * Reads one shape group object from Lottie JSON into a ShapeGroup. It collects the group's name,
 * its hidden flag and its child contents, and each child is parsed by ContentModelParser from the
 * same reader.
 */
package com.airbnb.lottie.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.List;

class ShapeGroupParser {
  /**
   * selectName returns a key's position in this list, so the switch cases below follow this order.
   */
  private static final JsonReader.Options groupOptions = JsonReader.Options.of("nm", "hd", "it");
  static ShapeGroup parseShapeGroup(
      JsonReader reader, LottieComposition composition) throws EOFException {
    String name = null;
    boolean hidden = false;
    List<ContentModel> items = new ArrayList<>();

    while (reader.hasNext()) {
      switch (reader.selectName(groupOptions)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          hidden = reader.nextBoolean();
          break;
        case 2:
          reader.beginArray();
          while (reader.hasNext()) {
            ContentModel item = ContentModelParser.parse(reader, composition);
            // Children that the content parser returns as null are dropped, so items may be
            // shorter than the JSON array.
            if (item != null) {
              items.add(item);
            }
          }
          reader.endArray();
          break;
        default:
          reader.skipValue();
      }
    }
    return new ShapeGroup(name, items, hidden);
  }
}
