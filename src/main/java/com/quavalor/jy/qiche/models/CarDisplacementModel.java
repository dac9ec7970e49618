/*
 * Describes one displacement option by an int id and two strings, filled either all at once
 * through the three-argument constructor or one by one through setters.
 */
package com.quavalor.jy.qiche.models;

public class CarDisplacementModel {
  private int disId;
  private String displacement;
  private String s_displacement;

  /**
   * Leaves disId 0 and both strings null for later filling through setters.
   */
  public CarDisplacementModel() {
  }

  public CarDisplacementModel(int id,String name,String s_dis) {
    this.disId=id;
    this.displacement=name;
    this.s_displacement=s_dis;
  }

  public int getDisId() {
    return disId;
  }

  public void setDisId(int disId) {
    this.disId = disId;
  }

  public String getDisplacement() {
    return displacement;
  }

  public void setDisplacement(String displacement) {
    this.displacement = displacement;
  }

  public String getS_displacement() {
    return s_displacement;
  }

  public void setS_displacement(String s_displacement) {
    this.s_displacement = s_displacement;
  }
}
