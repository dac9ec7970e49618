package com.quavalor.jy.qiche.models;

/**
 * Rows of a statistics order list. The type picks the row kind: 0 an order (DetailsModel), 1 a
 * date or series header (DateModel), 2 an order count (SubtotalModel), 3 an order count with
 * total money (TotalOrderPriceModel).
 */
public class StatisticItemList {

    public static final int TYPE_DETAILS = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_SUBTOTAL = 2;
    public static final int TYPE_TOTAL_ORDER_PRICE = 3;

    public static class Base {

        private final int type;

        protected Base(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * One order: the customer's name, the order number and, where the list shows money, its
     * price (empty otherwise).
     */
    public static class DetailsModel extends Base {

        private String name;
        private String orderId;
        private String price;

        public DetailsModel() {
            super(TYPE_DETAILS);
        }

        public DetailsModel(String name, String orderId, String price) {
            super(TYPE_DETAILS);
            this.name = name;
            this.orderId = orderId;
            this.price = price;
        }

        /**
         * Fills this row from a sales order and returns it.
         */
        public DetailsModel copy(StatisticModel.SaleOrder.ListBean order) {
            name = order.getUser_name();
            orderId = order.getOrder_no();
            price = order.getPay_money();
            return this;
        }

        public String getName() {
            return name;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class DateModel extends Base {

        private String date;

        public DateModel(String date) {
            super(TYPE_DATE);
            this.date = date;
        }

        public String getDate() {
            return date;
        }
    }

    public static class SubtotalModel extends Base {

        private String count;

        public SubtotalModel(String count) {
            super(TYPE_SUBTOTAL);
            this.count = count;
        }

        public String getCount() {
            return count;
        }
    }

    public static class TotalOrderPriceModel extends Base {

        private String count;
        private String total;

        public TotalOrderPriceModel(String count, String total) {
            super(TYPE_TOTAL_ORDER_PRICE);
            this.count = count;
            this.total = total;
        }

        public String getCount() {
            return count;
        }

        public String getTotal() {
            return total;
        }
    }
}
