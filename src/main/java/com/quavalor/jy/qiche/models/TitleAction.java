/*
 * Maps an int type to two Android resource ids, a string and an icon, chosen once by the
 * constructor's switch; there are no setters, so the three getters always return the values set at
 * construction.
 */
package com.quavalor.jy.qiche.models;

import com.quavalor.jy.qiche.R;

public class TitleAction {

  private int typeId;
  private int strId;
  private int iconId;

  public int getTypeId() {
    return typeId;
  }


  public int getStrId() {
    return strId;
  }


  public int getIconId() {
    return iconId;
  }


  public TitleAction(int type) {
    typeId = type;
    // Example: type 3 yields R.string.change_car with R.mipmap.icon_changecar.
    switch (typeId) {
      case 0:
        strId = R.string.msg;
        iconId = R.mipmap.icon_msg;
        break;
      case 1:
        strId = R.string.search;
        iconId = R.mipmap.icon_search;
        break;
      case 2:
        strId = R.string.add;
        iconId = R.mipmap.icon_add;
        break;
      case 3:
        strId = R.string.change_car;
        iconId = R.mipmap.icon_changecar;
        break;
      case 4:
        strId = R.string.more_consultant;
        iconId = R.mipmap.icon_more_consultant;
        break;
      case 5:
        // Types 5 and 6 set iconId to 0, which Android never assigns as a resource id, so these
        // two name no icon.
        strId = R.string.action_edit;
        iconId=0;
        break;
      case 6:
        strId = R.string.action_finish;
        iconId=0;
        break;
      case 7:
        strId = R.string.action_filter;
        iconId = R.mipmap.icon_filter;
        break;
      case 8:
        strId = R.string.collect;
        iconId = R.mipmap.icon_collect;
        break;
      case 9:
        strId=R.string.car_file;
        iconId=R.mipmap.icon_car_file;
        break;
      case 10:
        strId=R.string.points_rule;
        // Type 10 reuses the icon of type 2.
        iconId = R.mipmap.icon_add;
        break;
      default:
        // Any other value, such as -1 or 11, gets the same pair as type 0.
        strId = R.string.msg;
        iconId = R.mipmap.icon_msg;
        break;
    }
  }
}
