// Stand-in for Gson's TypeToken (only named as a type).
package com.google.gson.reflect;

public class TypeToken {
}
