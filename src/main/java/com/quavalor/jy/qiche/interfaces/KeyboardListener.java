/*
 * Callback interface whose implementers receive entered text through getContent(String).
 */
package com.quavalor.jy.qiche.interfaces;

public interface KeyboardListener {
  void getContent(String text);
}
