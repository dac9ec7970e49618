/*
 * Extends ApiModel with two Strings, head and head_thumb, each set and read through plain
 * accessors with no checks.
 */
package com.quavalor.jy.qiche.models;

public class UpdateHeadModel extends ApiModel{

  private String head;
  private String head_thumb;

  public void setHead(String head) {
    this.head = head;
  }

  public void setHead_thumb(String head_thumb) {
    this.head_thumb = head_thumb;
  }

  public String getHead() {
    return head;
  }

  public String getHead_thumb() {
    return head_thumb;
  }
}
