// Stand-in for Rider's com.jetbrains.rider.model.RdDependencyFolderDescriptor: the descriptor of a
// project's dependencies node.
package com.jetbrains.rider.model;

public class RdDependencyFolderDescriptor {
}
