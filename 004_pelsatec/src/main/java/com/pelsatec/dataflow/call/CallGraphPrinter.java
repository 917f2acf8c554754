/*
 * Renders a JGraphT graph to a PNG file through the JGraphX adapter. Both methods blank edge
 * labels, lay out every cell, render at scale 2 on a white background and write to the given path.
 * drawGraph builds its layout class reflectively and needs a public constructor taking an mxGraph.
 * drawNotDirectedGraph always uses a hierarchical layout. Write failures are printed, not thrown.
 */
package com.pelsatec.dataflow.call;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.view.mxGraph;
import com.pelsatec.dataflow.graph.SimpleEdge;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.imageio.ImageIO;

import org.jgrapht.Graph;
import org.jgrapht.ext.JGraphXAdapter;

public class CallGraphPrinter {
  public static void drawGraph(Graph graph, String path, Class<? extends mxIGraphLayout> graphLayout) {
    JGraphXAdapter<MethodSignature, SimpleEdge.Call> graphAdapter = new JGraphXAdapter<>(graph);
    // Clearing each edge cell's value stops the edge's toString text from being drawn as a label.
    graphAdapter.getEdgeToCellMap().forEach((e, c) -> c.setValue(null));

    // Falls back to a circle layout if the requested layout cannot be instantiated
    mxIGraphLayout layout = new mxCircleLayout(graphAdapter);
    try {
      // Any reflection failure keeps the circle layout created above.
      layout = graphLayout.getConstructor(mxGraph.class).newInstance(graphAdapter);
    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException ignore) {
    }
    layout.execute(graphAdapter.getDefaultParent());

    // Null cells means the whole graph is drawn. Antialiasing is off and there is no clip
    // rectangle.
    BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE,
        false, null);
    try {
      ImageIO.write(image, "PNG", new File(path));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void drawNotDirectedGraph(Graph graph, String path) {
    JGraphXAdapter<MethodSignature, SimpleEdge.Call> graphAdapter = new JGraphXAdapter<>(graph);
    graphAdapter.getEdgeToCellMap().forEach((e, c) -> c.setValue(null));

    mxIGraphLayout layout = new mxHierarchicalLayout(graphAdapter);
    layout.execute(graphAdapter.getDefaultParent());

    BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE,
        false, null);
    try {
      ImageIO.write(image, "PNG", new File(path));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
