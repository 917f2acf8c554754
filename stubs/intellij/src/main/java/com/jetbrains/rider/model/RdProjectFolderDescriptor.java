// Stand-in for Rider's com.jetbrains.rider.model.RdProjectFolderDescriptor: the descriptor of a folder
// node inside a project.
package com.jetbrains.rider.model;

public class RdProjectFolderDescriptor {
}
