/*
 * Base for shape operations: setSrc stores the input, and the final getResult passes it to the
 * subclass's operateOnSource.
 */
package de.torvivo.ipo.nora.shapes.ops;

import de.torvivo.ipo.nora.IpoShape;

public abstract class AbstractShapeOp implements ShapeOp {
	
	IpoShape src;
	
	public IpoShape getSrc() {
		return src;
	}
	
	public void setSrc(IpoShape src) {
		this.src = src;
	}
	
	public abstract IpoShape operateOnSource(IpoShape src);

	@Override
	public final IpoShape getResult() {
		return operateOnSource(getSrc());
	}
}
