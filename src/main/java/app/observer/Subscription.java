/*
 * Empty abstract class with a type parameter and no members.
 */
package app.observer;

public abstract class Subscription<T> {

}
