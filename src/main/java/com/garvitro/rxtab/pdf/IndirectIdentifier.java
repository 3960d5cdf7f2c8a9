/*
 * Holds an object number and generation, both zero after construction or clear, rendered as the
 * two numbers separated by a space, e.g. number 3, generation 0 gives 3 0.
 */
package com.garvitro.rxtab.pdf;

public class IndirectIdentifier extends Base{

	private int mNumber;
	private int mGeneration;

	
	public IndirectIdentifier(){
		clear();
	}
	
	public void setNumber(int Number){
		mNumber = Number;
	}
	
	public int getNumber(){
		return mNumber;
	}
	
	public void setGeneration(int Generation){
		mGeneration = Generation;
	}
	
	public int getGeneration(){
		return mGeneration;
	}
	
	@Override
	public void clear() {
		mNumber = 0;
		mGeneration = 0;
	}

	@Override
	public String toPDFString(){
		String result = Integer.toString(mNumber) + " " + Integer.toString(mGeneration);
		return result;
	}
}
