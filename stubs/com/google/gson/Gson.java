// Stand-in for Gson's Gson (only named as a type).
package com.google.gson;

public final class Gson {
}
