// Stand-in for Rider's com.jetbrains.rider.model.RdProjectDescriptor: the descriptor of a project node.
package com.jetbrains.rider.model;

public class RdProjectDescriptor {
}
