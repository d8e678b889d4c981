/*
 * Mutable holder whose public value field lets a callee hand back a result.
 */
package jalnora.SIV.Class;

public final class RefObject<T>
{

  public T value;

  public RefObject(T refarg)
  {
    value = refarg;
  }

}
