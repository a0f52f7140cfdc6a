package com.evvivia.mapandchart.util;

/**
 * The type of EvviViaActivity.mSystemUiHider. The activity keeps the field but calls nothing on it,
 * so the class has no members.
 */
public class SystemUiHider {
}
