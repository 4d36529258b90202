/*
 * Declares an empty public class with no fields or methods.
 */
package org.rendara.badminton.views;

public class SwipeMenuView {

}
