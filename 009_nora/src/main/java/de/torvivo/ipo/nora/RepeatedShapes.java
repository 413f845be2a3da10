/*
 * A shape set that builds one shape per value of a counting loop. Each value from start to end, in
 * steps of step, is bound to the name in var. The shape parameter is then re-evaluated with that
 * binding, and the current shape is collected. The cast in getShapes needs the instance to
 * implement the core IpoBean interface at runtime.
 */
package de.torvivo.ipo.nora;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IpoBean(name = "RepeatedShapes", description = "One Shape repeated",releaseDate="@releaseDate@",version="1",author="jdoe")
public class RepeatedShapes implements ShapeSet {
	String var;
	int start;
	int end;
	int step;
	IpoShape shape;
	
	

	@Override
	public IpoShape[] getShapes() {
		// A fresh binding map is made per call. The same key is overwritten each turn, so only the
		// current loop value is bound.
		Map<String,Object> ctx = new HashMap<String, Object>();
		List<IpoShape> shapes = new ArrayList<>();
		// The loop runs only when start <= end, so start == end gives one shape. The defaults
		// (n, 1..10, step 1) give 10 shapes for n = 1 to 10.
		for(int i=getStart();getStart()<=getEnd() && i<=getEnd();i+=getStep()) {
			ctx.put(getVar(), i);
			// re-evaluate the shape parameter with the loop variable bound
			((de.torvivo.ipo.core.IpoBean) this).reEvaluate("shape", ctx);
			// The shape is read after each re-evaluation. Start 2, end 8, step 3 gives values 2, 5
			// and 8, and so three shapes.
			shapes.add(getShape());
		}
		return shapes.toArray(new IpoShape[0]);
	}

	public String getVar() {
		return var;
	}

	@IpoParam(position=1,defaultValue="n")
	public void setVar(String var) {
		this.var = var;
	}

	public int getStart() {
		return start;
	}

	@IpoParam(position=2,defaultValue="1")
	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	@IpoParam(position=3,defaultValue="10")
	public void setEnd(int end) {
		this.end = end;
	}

	public int getStep() {
		return step;
	}

	@IpoParam(position = 4, defaultValue="1")
	public void setStep(int step) {
		this.step = step;
	}

	public IpoShape getShape() {
		return shape;
	}

	/**
	 * This is the parameter getShapes re-evaluates by its name "shape" for every loop value.
	 */
	@IpoParam(position = 5, reevaluatable = true)
	public void setShape(IpoShape shape) {
		this.shape = shape;
	}

}
