package com.quavalor.jy.qiche.models;

/**
 * 看车订单 (viewing / test drive booking) in the user's order list. It carries the same car, store
 * and adviser fields as a new car order.
 */
public class UserBrowseOrderModel extends UserNewCarOrderModel {
}
