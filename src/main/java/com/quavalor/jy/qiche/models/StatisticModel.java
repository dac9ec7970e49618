/*
 * Collects the reply shapes of the statistics endpoints as nested classes. Most leader-side
 * classes pair a store_name with rows keyed by series, adviser or order type, each with a count or
 * a money sum. Comment uses a list of counts indexed by star score instead. Integral and GoodsBean
 * inherit StaffVolume unchanged, and ServiceOrder.ListBean inherits SaleOrder.ListBean, so editing
 * those parents changes their subclasses too. StaffPage, SaleOrder, ServiceOrder and
 * InsuranceOrder carry one adviser's own orders, and the SaleOrder rows are what
 * StatisticItemList.DetailsModel.copy reads.
 */
package com.quavalor.jy.qiche.models;

import java.util.List;

/**
 * Replies of the statistics endpoints (leader and staff pages).
 */
public class StatisticModel {

    /**
     * Cars sold per series at one store.
     */
    public static class StoreSeriesVolume {

        private String store_name;
        private List<ListBean> list;

        public String getStore_name() {
            return store_name;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * series_id, not the name, identifies the series; series_name is only the label.
             */
            private int series_id;
            private String series_name;
            /**
             * cnt is an int here, whereas SaleOrder keeps its count as a String.
             */
            private int cnt;

            public int getSeries_id() {
                return series_id;
            }

            public String getSeries_name() {
                return series_name;
            }

            public int getCnt() {
                return cnt;
            }
        }
    }

    /**
     * Orders per adviser at one store.
     */
    public static class StaffVolume {

        private String store_name;
        private List<ListBean> list;

        public String getStore_name() {
            return store_name;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * Because Integral and GoodsBean extend StaffVolume, this same row shape also serves
             * points orders and goods orders per adviser.
             */
            private int staff_id;
            private String staff_name;
            private int cnt;

            public int getStaff_id() {
                return staff_id;
            }

            public String getStaff_name() {
                return staff_name;
            }

            public int getCnt() {
                return cnt;
            }
        }
    }

    /**
     * Comment counts of one store by score: num_list[k] is the number of k+1 star comments.
     */
    public static class Comment {

        private String store_name;
        /**
         * Boxed Integers indexed from zero. For example, [3, 0, 1, 4, 10] means 3 one-star
         * comments, none with two stars and 10 five-star comments.
         */
        private List<Integer> num_list;

        public String getStore_name() {
            return store_name;
        }

        public List<Integer> getNum_list() {
            return num_list;
        }
    }

    /**
     * Orders per order type at one store.
     */
    public static class OrderTypeBean {

        private String store_name;
        private List<ListBean> list;

        public String getStore_name() {
            return store_name;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * The reply carries only the numeric type code, with no label for it.
             */
            private int type;
            private int cnt;

            public int getType() {
                return type;
            }

            public int getCnt() {
                return cnt;
            }
        }
    }

    /**
     * Points goods orders per adviser at one store.
     */
    public static class Integral extends StaffVolume {
    }

    /**
     * Goods orders per adviser at one store.
     */
    public static class GoodsBean extends StaffVolume {
    }

    /**
     * Care sales (money) per adviser at one store.
     */
    public static class CareBean {

        private String store_name;
        private List<ListBean> list;

        public String getStore_name() {
            return store_name;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private int staff_id;
            private String staff_name;
            /**
             * The money sum is a String, unlike the int cnt of the volume rows, so totalling it
             * needs parsing.
             */
            private String money_sum;

            public int getStaff_id() {
                return staff_id;
            }

            public String getStaff_name() {
                return staff_name;
            }

            public String getMoney_sum() {
                return money_sum;
            }
        }
    }

    /**
     * An adviser's own page: order counts per order type (sales, service) or per status (insurance), and the money taken.
     */
    public static class StaffPage {

        private String staff_name;
        /**
         * The money total is text, while each row carries an int order_num.
         */
        private String amount;
        private List<ListBean> list;

        public String getStaff_name() {
            return staff_name;
        }

        public String getAmount() {
            return amount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * An int field that is left unset stays 0, so a row that fills only status reports
             * order_type 0, and the reverse.
             */
            private int order_type;
            private int status;
            private int order_num;

            public int getOrder_type() {
                return order_type;
            }

            public int getStatus() {
                return status;
            }

            public int getOrder_num() {
                return order_num;
            }
        }
    }

    /**
     * An adviser's sales orders of one car series, with their count and total.
     */
    public static class SaleOrder {

        private String series_name;
        /**
         * Both the count and the total are Strings, unlike the int counts of the leader-side rows.
         */
        private String cnt;
        private String amount;
        private List<ListBean> list;

        public String getSeries_name() {
            return series_name;
        }

        public String getCnt() {
            return cnt;
        }

        public String getAmount() {
            return amount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            private String user_name;
            private String order_no;
            /**
             * pay_money becomes the row price when DetailsModel.copy copies this row, along with
             * user_name and order_no.
             */
            private String pay_money;

            public String getUser_name() {
                return user_name;
            }

            public String getOrder_no() {
                return order_no;
            }

            public String getPay_money() {
                return pay_money;
            }
        }
    }

    /**
     * An adviser's service orders of one kind and their count.
     */
    public static class ServiceOrder {

        /**
         * Carries only a count, with no series name or amount, unlike SaleOrder.
         */
        private String cnt;
        private List<ListBean> list;

        public String getCnt() {
            return cnt;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Adds nothing, so service rows carry the same three fields as sales rows. Because the
         * subclass is a SaleOrder.ListBean, DetailsModel.copy accepts it as well.
         */
        public static class ListBean extends SaleOrder.ListBean {
        }
    }

    /**
     * An adviser's insurance orders in one status.
     */
    public static class InsuranceOrder {

        /**
         * Here one status covers the whole list, whereas StaffPage gives each row its own status.
         */
        private int status;
        private List<ListBean> list;

        public int getStatus() {
            return status;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Insurance rows have no pay_money and are not a SaleOrder.ListBean, so DetailsModel.copy
         * cannot take them.
         */
        public static class ListBean {

            private String user_name;
            private String order_no;

            public String getUser_name() {
                return user_name;
            }

            public String getOrder_no() {
                return order_no;
            }
        }
    }
}
