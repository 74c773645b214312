// Stand-in for the Facebook SDK's GraphResponse: handed beside the answer of a Graph request; the
// stand-in's answers carry nothing more than the object given with it.
package com.facebook;

public class GraphResponse {
}
