/*
 * Defines negative integer error codes, one for each kind of failure, from a null parameter to
 * response data that fails to parse.
 */
package com.quavalor.jy.qiche.core;

public class ErrorEvent {

    public static final int PARAM_NULL = -2;

    public static final int PARAM_ILLEGAL = -3;

    public static final int REQUEST_FAILURE = -4;

    public static final int	DATA_IS_EMPTY = -5;

    public static final int	PARSE_DATA_FAILURE = -6;



}
