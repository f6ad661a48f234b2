/*
 * Declares a factory that creates an adapter per type token.
 */
package com.google.gson;

import com.google.gson.reflect.TypeToken;

/**
 * Creates type adapters.
 */
public interface TypeAdapterFactory {
  
  public TypeAdapter create(Gson context, TypeToken type);
}
