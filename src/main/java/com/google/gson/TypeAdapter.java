package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class TypeAdapter {

  /**
   * Writes {@code value}.
   *
   * @param value the Java object to write.
   */
  public abstract void write(JsonWriter out, Object value);

  /**
   * Reads one value and returns the converted Java object.
   *
   * @return the converted Java object.
   */
  public abstract Object read(JsonReader in);

  /** Returns an adapter that delegates to this one. */
  public final TypeAdapter nullSafe() {
    // Both methods forward their arguments and results unchanged to the enclosing adapter.
    return new TypeAdapter() {

      @Override
      public void write(JsonWriter out, Object value) {
    	  TypeAdapter.this.write(out, value);
      }

      @Override
      public Object read(JsonReader reader) {
    		return TypeAdapter.this.read(reader);
      }
      };
    }
}
