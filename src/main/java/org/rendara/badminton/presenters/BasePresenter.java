/*
 * Base type of the presenters. It declares no members.
 */
package org.rendara.badminton.presenters;

public class BasePresenter {
}
