/*
 * Mutable pair of strings, key and value, with no behavior.
 */
package app.entity;

public class KeyValue {
  public String key;
  public String value;
}
