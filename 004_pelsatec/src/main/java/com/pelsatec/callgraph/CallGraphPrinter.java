/*
 * Renders a JGraphT graph to a PNG file through the JGraphX adapter. Edge labels are blanked, a
 * layout positions the cells, and the whole graph is drawn at twice its size on a white
 * background. Write failures are printed rather than thrown, so callers get no signal when the
 * file is missing.
 */
package com.pelsatec.callgraph;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.view.mxGraph;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jgrapht.Graph;
import org.jgrapht.ext.JGraphXAdapter;

public class CallGraphPrinter {
    public static void drawGraph(Graph<?, ?> graph, String path, Class<? extends mxIGraphLayout> graphLayout) {
        JGraphXAdapter<?, ?> graphAdapter = new JGraphXAdapter<>(graph);
        // Setting each edge cell's value to null keeps edge text out of the rendered image.
        graphAdapter.getEdgeToCellMap().forEach((e, c) -> c.setValue(null));
        mxIGraphLayout o = new mxCircleLayout(graphAdapter);

        // Fall back to the circle layout if the requested one can't be created
        try {
            // The layout class needs a public constructor taking exactly an mxGraph; otherwise the
            // circle layout built above is used.
            o = graphLayout.getConstructor(mxGraph.class).newInstance(graphAdapter);
        } catch (ReflectiveOperationException ignored) {
        }

        o.execute(graphAdapter.getDefaultParent());

        BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE, false, null);
        try {
            ImageIO.write(image, "PNG", new File(path));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void drawNotDirectedGraph(Graph<?, ?> graph, String path) {
        JGraphXAdapter<?, ?> graphAdapter = new JGraphXAdapter<>(graph);
        graphAdapter.getEdgeToCellMap().forEach((e, c) -> c.setValue(null));
        // Unlike drawGraph, the layout here is always hierarchical and cannot be chosen.
        mxIGraphLayout layout = new mxHierarchicalLayout(graphAdapter);

        layout.execute(graphAdapter.getDefaultParent());

        BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE, false, null);
        try {
            ImageIO.write(image, "PNG", new File(path));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
