/*
 * Declares an empty model type with no declared fields or methods.
 */
package com.quavalor.jy.qiche.models;

public class ProductModel {
}
