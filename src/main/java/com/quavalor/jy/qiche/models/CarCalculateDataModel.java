package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * The fee and insurance rate tables of the car price calculator (asset insurance.txt): the
 * obligatory fees and the commercial insurance items.
 */
public class CarCalculateDataModel {

    private ObligatoryBean obligatory;
    private CommercialInsuranceBean commercial_insurance;

    public ObligatoryBean getObligatory() {
        return obligatory;
    }

    public CommercialInsuranceBean getCommercial_insurance() {
        return commercial_insurance;
    }

    /**
     * 必要花费: the fees every new car pays.
     */
    public static class ObligatoryBean {

        private String name;
        private PurchaseTaxBean purchase_tax;
        private CompulsoryInsuranceBean compulsory_insurance;
        private TravelTaxBean travel_tax;
        private LicenseFeeBean license_fee;

        public String getName() {
            return name;
        }

        public PurchaseTaxBean getPurchase_tax() {
            return purchase_tax;
        }

        public CompulsoryInsuranceBean getCompulsory_insurance() {
            return compulsory_insurance;
        }

        public TravelTaxBean getTravel_tax() {
            return travel_tax;
        }

        public LicenseFeeBean getLicense_fee() {
            return license_fee;
        }
    }

    /**
     * 商业保险: the optional insurance items.
     */
    public static class CommercialInsuranceBean {

        private String name;
        private ThirdPartyLiabilityBean third_party_liability;
        private VehicleDamageBean vehicle_damage;
        private NonDeductibleSpecialBean non_deductible_special;
        private RobberyAndTheftBean robbery_and_theft;
        private GlassBreakageBean glass_breakage;
        private SpontaneousLossOfIgnitionBean spontaneous_loss_of_ignition;
        private WadingBean wading;
        private CarBodyScratchBean car_body_scratch;
        private CarPersonnelLiabilityBean car_personnel_liability;

        public String getName() {
            return name;
        }

        public ThirdPartyLiabilityBean getThird_party_liability() {
            return third_party_liability;
        }

        public VehicleDamageBean getVehicle_damage() {
            return vehicle_damage;
        }

        public NonDeductibleSpecialBean getNon_deductible_special() {
            return non_deductible_special;
        }

        public RobberyAndTheftBean getRobbery_and_theft() {
            return robbery_and_theft;
        }

        public GlassBreakageBean getGlass_breakage() {
            return glass_breakage;
        }

        public SpontaneousLossOfIgnitionBean getSpontaneous_loss_of_ignition() {
            return spontaneous_loss_of_ignition;
        }

        public WadingBean getWading() {
            return wading;
        }

        public CarBodyScratchBean getCar_body_scratch() {
            return car_body_scratch;
        }

        public CarPersonnelLiabilityBean getCar_personnel_liability() {
            return car_personnel_liability;
        }
    }

    /**
     * 购置税: rate on the car price by displacement band.
     */
    public static class PurchaseTaxBean extends BandsBean {
    }

    /**
     * 交强险: amount by seat band.
     */
    public static class CompulsoryInsuranceBean extends BandsBean {
    }

    /**
     * 车船使用税: amount by displacement band.
     */
    public static class TravelTaxBean extends BandsBean {
    }

    /**
     * 上牌费: a fixed amount.
     */
    public static class LicenseFeeBean extends ValueBean {
    }

    /**
     * 第三者责任险: per seat band, the cover levels to choose from (item_list).
     */
    public static class ThirdPartyLiabilityBean extends BandsBean {
    }

    /**
     * 车辆损失险: base amount by seat band (a share of the price is added).
     */
    public static class VehicleDamageBean extends BandsBean {
    }

    /**
     * 不计免赔特约险: rate on vehicle damage plus third party liability.
     */
    public static class NonDeductibleSpecialBean extends ValueBean {
    }

    /**
     * 全车盗抢险: rate on the car price by displacement band (a base amount is added).
     */
    public static class RobberyAndTheftBean extends BandsBean {
    }

    /**
     * 玻璃单独破碎险: rate on the car price for each glass kind.
     */
    public static class GlassBreakageBean extends ItemsBean {
    }

    /**
     * 自燃损失险: rate on the car price.
     */
    public static class SpontaneousLossOfIgnitionBean extends ValueBean {
    }

    /**
     * 涉水险: rate on vehicle damage.
     */
    public static class WadingBean extends ValueBean {
    }

    /**
     * 车身划痕险: amount for each cover level.
     */
    public static class CarBodyScratchBean extends ItemsBean {
    }

    /**
     * 车上人员责任险: amount by seat band.
     */
    public static class CarPersonnelLiabilityBean extends BandsBean {
    }

    /**
     * An item priced by band: its name and the bands (sort_list).
     */
    public static class BandsBean {

        private String name;
        private List<SortListBean> sort_list;

        public String getName() {
            return name;
        }

        public List<SortListBean> getSort_list() {
            return sort_list;
        }
    }

    /**
     * An item of one rate or amount: its name and value.
     */
    public static class ValueBean {

        private String name;
        private double value;

        public String getName() {
            return name;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * An item with choices: its name and the choices (item_list).
     */
    public static class ItemsBean {

        private String name;
        private List<ItemListBean> item_list;

        public String getName() {
            return name;
        }

        public List<ItemListBean> getItem_list() {
            return item_list;
        }
    }

    /**
     * A band of displacement (litres) or seats: min exclusive, max inclusive, max 0 = no upper bound. value is a rate or an amount; item_list holds the choices of the band.
     */
    public static class SortListBean {

        private double min_displacement;
        private double max_displacement;
        private int min_seat;
        private int max_seat;
        private double value;
        private List<ItemListBean> item_list;

        public double getMin_displacement() {
            return min_displacement;
        }

        public double getMax_displacement() {
            return max_displacement;
        }

        public int getMin_seat() {
            return min_seat;
        }

        public int getMax_seat() {
            return max_seat;
        }

        public double getValue() {
            return value;
        }

        public List<ItemListBean> getItem_list() {
            return item_list;
        }
    }

    /**
     * A choice of an item: its label and rate or amount.
     */
    public static class ItemListBean {

        private String item;
        private double value;

        public String getItem() {
            return item;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }
}
