/*
 * Empty public class with no fields, constructors beyond the default, or methods.
 */
package com.tellalio.instantheartrate.graph;

public class Graph {

}
