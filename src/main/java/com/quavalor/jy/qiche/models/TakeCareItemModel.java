package com.quavalor.jy.qiche.models;

/**
 * 保养项目. package_id is 0 for an item sold only on its own; otherwise the item is part of that
 * package and the user may take the package instead (selectedPacket, packet).
 */
public class TakeCareItemModel {

    private int id;
    private String name;
    private String promote_price;
    private int package_id;
    private TakeCarePageModel.PackagesEntity packet;
    private boolean selectedPacket;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPromote_price() {
        return promote_price;
    }

    public int getPackage_id() {
        return package_id;
    }

    public TakeCarePageModel.PackagesEntity getPacket() {
        return packet;
    }

    public void setPacket(TakeCarePageModel.PackagesEntity packet) {
        this.packet = packet;
    }

    public boolean isSelectedPacket() {
        return selectedPacket;
    }

    public void setSelectedPacket(boolean selectedPacket) {
        this.selectedPacket = selectedPacket;
    }
}
