package com.elratia.common.client.components.graph;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.VertexView;

/**
 * Node visual element factory (view) that replaces the default editor with one that allows multi line text input and the default cell renderer with one
 * that crops lines that are wider then node width.
 *
 */
public class LineWrappingFactory extends DefaultCellViewFactory {
	/**
	 * @see org.jgraph.graph.DefaultCellViewFactory#createView(org.jgraph.graph.GraphModel, java.lang.Object)
	 */
	public CellView createView(GraphModel model, Object cell) {
		// Edges and ports keep the default views; every other cell gets the wrapping vertex view.
		if (cell instanceof DefaultEdge) {
			return super.createView(model, cell);
		}

		if (cell instanceof DefaultPort) {
			return super.createView(model, cell);
		}
		return new LineWrappingVertexView(cell);

	}

	/**
	 * Vertex view that uses a custom LineWrappingRenderer to crop lines that would wider then node.
	 *
	 */
	class LineWrappingVertexView extends VertexView {
		/**
		 * Each view owns its own renderer and editor instance.
		 */
		CellViewRenderer localRenderer = new LineWrappingRenderer();

		TextAreaEditor editor = new TextAreaEditor();

		LineWrappingVertexView(Object cell) {
			super(cell);
		}

		public CellViewRenderer getRenderer() {
			return localRenderer;
		}

		public GraphCellEditor getEditor() {
			return editor;
		}

		/**
		 * Views are equal when they wrap equal cells, or both have no cell.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LineWrappingVertexView)) {
				return false;
			}

			Object myObject = this.getCell();
			Object yourObject = ((LineWrappingVertexView)o).getCell();

			if ( myObject != null && yourObject != null){
				return myObject.equals(yourObject);
			}

			if ( myObject == null && yourObject == null){
				return true;
			}

			return false;
		}

		@Override
		public int hashCode() {
			Object o = this.getCell();

			if ( o != null )
				return o.hashCode();

			// Cell-less views all hash to -1, consistent with equals treating them as equal.
			return -1;
		}

	}
}
