import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import weka.classifiers.Classifier;
import weka.core.Instance;
import weka.core.Instances;

//To run SScon3 using Predicted SSs from PSIPRED, SPINE-X and PORTER. Fasta format of input sequence files is needed
public class webServer_ConSS3 {

	public static void main(String[] args) throws Exception {
		
		File finput=new File("example_SScon3.fasta");
		BufferedReader br_input=new BufferedReader(new FileReader(finput));
		// Row slots are 0 for the sequence, 1-4 for SPINE X, 5-8 for PSIPRED and 9-12 for PORTER,
		// each as a state string followed by E, C and H probabilities, matching the messages of
		// the length check below.
		String[][] prediction=new String[10000][13];//13 lines per protein, max 10000 sequences
		String[] pro_name=new String[10000]; //protein names
		int[] pro_length=new int[10000];  //protein sequence lengths
		int pro_index=0;  //the total protein number
		String[] pro_AminoAcids=new String[10000]; //protein sequence amino acids
		List<double[][]> allFeature = new ArrayList<double[][]>();
		
		String line = br_input.readLine();
		while(line!=null)
		{
			if((!line.equals(""))&&(line.toCharArray()[0]=='>'))  //>name of a protein
			{
				pro_name[pro_index]=line;
				int k=0;
				// This loop reads up to the next '>' line and leaves it in line, so the outer loop
				// handles that header without reading again. Blank lines inside a block are
				// skipped.
				line = br_input.readLine();
				while(line!=null)
				{
					if (!(line.equals(""))) 
					{
						if(line.toCharArray()[0]=='>')
							break;

						// Lines past the 13th are counted but not stored, so the check below reports them.
						if(k<13)prediction[pro_index][k]=line;
						k++;
					}	
					
					line = br_input.readLine();
				}

				// A block must have exactly 13 non-blank lines. A short block stops the whole run
				// before any output file is written.
				if(k==13)
				{
					pro_AminoAcids[pro_index]=prediction[pro_index][0];
					pro_length[pro_index]=prediction[pro_index][0].length();//length of the sequence
               		for(int i=1;i<13;i++)
               		{
                   			// A row passes if its character count or its comma-split count equals
                   			// the sequence length. For sequence "ACDE", both "CCHH" and
                   			// "0.1,0.2,0.3,0.4" pass.
                   			if((prediction[pro_index][i].length()!=pro_length[pro_index])&&(prediction[pro_index][i].split("\\,").length!=pro_length[pro_index]))//length of the prediction
                   			{
                   				switch(i)
						{
                        					case 1:System.out.println("check the predicted SS state from SPINE X !!");break;
                        					case 2:System.out.println("check the probability value of strand from SPINE X !!");break;
								case 3:System.out.println("check the probability value of coil from SPINE X !!");break;
                        					case 4:System.out.println("check the probability value of helix from SPINE X !!");break; 
								case 5:System.out.println("check the predicted SS state from PSIPRED !!");break;
                        					case 6:System.out.println("check the probability value of strand from PSIPRED !!");break;
								case 7:System.out.println("check the probability value of coil from PSIPRED !!");break;
                        					case 8:System.out.println("check the probability value of helix from PSIPRED !!");break;
								case 9:System.out.println("check the predicted SS state from PORTER !!");break;
                        					case 10:System.out.println("check the probability value of strand from PORTER !!");break;
								case 11:System.out.println("check the probability value of coil from PORTER !!");break;
                        					case 12:System.out.println("check the probability value of helix from PORTER !!");break;
								default:System.out.println("index error !!");break;
                					}
					System.exit(0);
                   			}
                		}	
					
            		}
		
				else 
				{
					System.out.println("missed prediction results from "+(13-k)+" predictors !!");
                			System.exit(0);
				}
			

				pro_index ++;
				// The check runs after the increment, so the run exits when the 10000th protein is
				// stored.
				if(pro_index>9999){System.out.println("sequence number exceed the limit 10000, please use less sequences for one time !!!");System.exit(0);};
			}
			else
			{
				// Lines before the first '>' header are ignored.
				line = br_input.readLine();
			}
		}
		
		br_input.close();	


		for(int pp=0;pp<pro_index;pp++)
		{
			// Columns 0-8 hold the one-hot states and 9-17 hold the probabilities, in tool order
			// SPINE X, PSIPRED, PORTER and E, C, H within each tool. This order must match the
			// attributes written to feature18.arff and the order the model was trained on.
			double[][] dataFT=new double[pro_length[pp]][18];//E-SPINEX, C-SPINEX, H-SPINEX, E-PSIPRED, C-PSIPRED, H-PSIPRED, E-PORTER, C-PORTER, H-PORTER, SPINEX PROB_E, SPINEX PROB_C, SPINEX PROB_H, PSIPRED PROB_E, PSIPRED PROB_C, PSIPRED PROB_H, PORTER PROB_E, PORTER PROB_C, PORTER PROB_H
			for(int i=1;i<13;i++)
			{
				switch(i)
				{
				
					case 9: 
						{
							String PORTER=prediction[pp][9];
							for(int aa=0;aa<PORTER.length();aa++)
							{
								// E maps to (1,0,0), C to (0,1,0) and H to (0,0,1). Any other
								// character stops the run.
								switch(PORTER.toCharArray()[aa]) //encode the predicted state as 3-class labels
								{
									case 'E': 
										dataFT[aa][6]=1;
										dataFT[aa][7]=0;
										dataFT[aa][8]=0;
										break;
									case 'C':
										dataFT[aa][6]=0;
										dataFT[aa][7]=1;
										dataFT[aa][8]=0;
										break;
									case 'H':
										dataFT[aa][6]=0;
										dataFT[aa][7]=0;
										dataFT[aa][8]=1;
										break;
									default: System.out.println("not a state from the 3 states");
										 System.exit(0);
										 break;
								}						
							}
						}
						break;
					case 5: 
						{
							String PSIPRED=prediction[pp][5];
							for(int aa=0;aa<PSIPRED.length();aa++)
							{
								switch(PSIPRED.toCharArray()[aa])
								{
									case 'E': 
										dataFT[aa][3]=1;
										dataFT[aa][4]=0;
										dataFT[aa][5]=0;
										break;
									case 'C':
										dataFT[aa][3]=0;
										dataFT[aa][4]=1;
										dataFT[aa][5]=0;
										break;
									case 'H':
										dataFT[aa][3]=0;
										dataFT[aa][4]=0;
										dataFT[aa][5]=1;
										break;
									default: System.out.println("not a state from the 3 states");
										 System.exit(0);
										 break;
								}						
							}
						}
					break;
					case 1:	
						{
							String SPINEX=prediction[pp][1];
							for(int aa=0;aa<SPINEX.length();aa++)
							{
								switch(SPINEX.toCharArray()[aa])
								{
									case 'E': 
										dataFT[aa][0]=1;
										dataFT[aa][1]=0;
										dataFT[aa][2]=0;
										break;
									case 'C':
										dataFT[aa][0]=0;
										dataFT[aa][1]=1;
										dataFT[aa][2]=0;
										break;
									case 'H':
										dataFT[aa][0]=0;
										dataFT[aa][1]=0;
										dataFT[aa][2]=1;
										break;
									default: System.out.println("not a state from the 3 states");
										 System.exit(0);
										 break;
								}						
							}
						}
						break;
					case 10: 
						{
							String PORTER_probE=prediction[pp][10];
							// Values fill successive residue rows, so "0.9,0.05" gives 0.9 in row
							// 0 and 0.05 in row 1. A value that is not a number throws
							// NumberFormatException.
							for(int aa=0;aa<PORTER_probE.split("\\,").length;aa++)//split by ","
							{
								dataFT[aa][15]=Double.parseDouble(PORTER_probE.split("\\,")[aa]);	
									
							}
						}
						break;
					case 11: 
						{
							String PORTER_probC=prediction[pp][11];
							for(int aa=0;aa<PORTER_probC.split("\\,").length;aa++)
							{
								dataFT[aa][16]=Double.parseDouble(PORTER_probC.split("\\,")[aa]);	
									
							}
						}
						break;
					case 12: 
						{
							String PORTER_probH=prediction[pp][12];
							for(int aa=0;aa<PORTER_probH.split("\\,").length;aa++)
							{
								dataFT[aa][17]=Double.parseDouble(PORTER_probH.split("\\,")[aa]);	
									
							}
						}
						break;
					case 6: 
						{
							String PSIPRED_probE=prediction[pp][6];
							for(int aa=0;aa<PSIPRED_probE.split("\\,").length;aa++)
							{
								dataFT[aa][12]=Double.parseDouble(PSIPRED_probE.split("\\,")[aa]);	
								
							}
						}
						break;
					case 7: 
						{
							String PSIPRED_probC=prediction[pp][7];
							for(int aa=0;aa<PSIPRED_probC.split("\\,").length;aa++)
							{
								dataFT[aa][13]=Double.parseDouble(PSIPRED_probC.split("\\,")[aa]);	
								
							}
						}
						break;
					case 8: 
						{
							String PSIPRED_probH=prediction[pp][8];
							for(int aa=0;aa<PSIPRED_probH.split("\\,").length;aa++)
							{
								dataFT[aa][14]=Double.parseDouble(PSIPRED_probH.split("\\,")[aa]);	
								
							}
						}
						break;
					case 2: 
						{
							String SPINEX_probE=prediction[pp][2];
							for(int aa=0;aa<SPINEX_probE.split("\\,").length;aa++)
							{
								dataFT[aa][9]=Double.parseDouble(SPINEX_probE.split("\\,")[aa]);	
									
							}
						}
						break;
					case 3: 
						{
							String SPINEX_probC=prediction[pp][3];
							for(int aa=0;aa<SPINEX_probC.split("\\,").length;aa++)
							{
								dataFT[aa][10]=Double.parseDouble(SPINEX_probC.split("\\,")[aa]);	
									
							}
						}
						break;
					case 4: 
						{
							String SPINEX_probH=prediction[pp][4];
							for(int aa=0;aa<SPINEX_probH.split("\\,").length;aa++)
							{
								dataFT[aa][11]=Double.parseDouble(SPINEX_probH.split("\\,")[aa]);	
									
							}
						}
						break;		

					// This branch cannot be reached, because i only runs from 1 to 12.
					default: System.out.println("index error !!");
						 break;			
				}
			}
				
			allFeature.add(dataFT);
		}
		
		//1. Using webserver output/feature to run CONSS
		//generate feature in the testing file
		File fArff=new File("feature18.arff");
		PrintWriter  pwArff = new PrintWriter(fArff); 
			pwArff.println("@relation feature");
			pwArff.println();

			pwArff.println("@attribute SPINEX_E numeric");
			pwArff.println("@attribute SPINEX_C numeric");
			pwArff.println("@attribute SPINEX_H numeric");
			pwArff.println("@attribute PSIPRED_E numeric");
			pwArff.println("@attribute PSIPRED_C numeric");
			pwArff.println("@attribute PSIPRED_H numeric");
			pwArff.println("@attribute PORTER_E numeric");
			pwArff.println("@attribute PORTER_C numeric");
			pwArff.println("@attribute PORTER_H numeric");	
			pwArff.println("@attribute SPINEX_proE numeric");
			pwArff.println("@attribute SPINEX_proC numeric");
			pwArff.println("@attribute SPINEX_proH numeric");
			pwArff.println("@attribute PSIPRED_proE numeric");
			pwArff.println("@attribute PSIPRED_proC numeric");
			pwArff.println("@attribute PSIPRED_proH numeric");	
			pwArff.println("@attribute PORTER_proE numeric");
			pwArff.println("@attribute PORTER_proC numeric");
			pwArff.println("@attribute PORTER_proH numeric");
			pwArff.println("@attribute class {E,C,H}");

			pwArff.println();
			pwArff.println("@data");

			//for loop indicates from 1st to last protein
			for(int i=0; i<allFeature.size(); i++) {
				double[][] ftPerProtein = allFeature.get(i);
				for(int rr=0; rr<ftPerProtein.length; rr++) {
					for(int cc=0; cc<18; cc++)
						pwArff.print(ftPerProtein[rr][cc]+",");
					// Each data row must have 19 values, the last one from {E,C,H}, or reading it
					// back into Instances fails.
					pwArff.println('C'); //create arbitrary class label for test data, !!Important
					pwArff.println();
				}
			}
		
		pwArff.flush();
	
		pwArff.close();//close the file		
		
		//2. read feature18.arff and perform prediction
		int count_residue=0;
		int count_protein=0;
		PrintWriter ppout=new PrintWriter(new File("output_SScon3.pred"));
		// The first protein's header is written before any prediction. Later headers are written
		// in the loop below once the previous protein's residues are all printed.
		ppout.println(pro_name[count_protein]);
		ppout.println(pro_AminoAcids[count_protein]);

		FileReader frArff=new FileReader(fArff);
		Instances tst=new Instances(frArff);
		frArff.close();
		// The class is the 19th attribute, index 18.
		tst.setClassIndex(tst.numAttributes()-1);
		String[]ssPred=new String[tst.numInstances()]; //ss prediction will be saved here

		File fmodel= new File("SScon3.model");
		// The file must hold a Java-serialized Weka Classifier built on these 18 attributes with
		// class values {E,C,H}.
		Classifier cl= loadClassifier(fmodel); //load trained model
		for (int k=0; k<tst.numInstances(); k++) 
		{ 
			Instance inst =tst.instance(k);//get inst of target index
	 		// The result is an index into the declared class values, so 0 is E, 1 is C and 2 is H.
	 		int currentCl = (int) cl.classifyInstance(inst); //perform the prediction
			inst.setClassValue(currentCl); //store the predicted label
			ssPred[k]=tst.classAttribute().value(currentCl);//save
		}
		fArff.delete();

		//output predictions
		for(int k=0;k<tst.numInstances();k++)
		{
			//refined predictions
			// The first and last residues of each protein have no neighbour in it and are kept.
			if((count_residue>0)&&(count_residue<pro_length[count_protein]-1))
			{
				// A lone H between non-helix neighbours is changed: it becomes E between two E's,
				// and C otherwise. Changes are made in place from left to right, so ssPred[k-1]
				// may already be changed.
				if((ssPred[k].equals("H"))&&(ssPred[k-1].equals("C"))&&(ssPred[k+1].equals("C")))ssPred[k]="C";
				else if((ssPred[k].equals("H"))&&(ssPred[k-1].equals("C"))&&(ssPred[k+1].equals("E")))ssPred[k]="C";
				else if((ssPred[k].equals("H"))&&(ssPred[k-1].equals("E"))&&(ssPred[k+1].equals("C")))ssPred[k]="C";
				else if((ssPred[k].equals("H"))&&(ssPred[k-1].equals("E"))&&(ssPred[k+1].equals("E")))ssPred[k]="E";
			}
		
			ppout.print(ssPred[k]);
			count_residue ++;
			// Rows were written protein by protein, so counting up to each stored length splits
			// the flat prediction list back into proteins.
			if(count_residue==pro_length[count_protein]){
				ppout.println();
				count_residue=0;
				count_protein++;
				if(count_protein<pro_index)
				{
					ppout.println(pro_name[count_protein]);
					ppout.println(pro_AminoAcids[count_protein]);
				}
		
				else if(count_protein>pro_index)
				{
					System.out.println("split residues error !!");
					System.exit(0);
				}
			}
		}
		ppout.println();
		
		ppout.flush();
		
		ppout.close();//close the file	
		System.out.println("Done!");

	}

	/**
	 * Reads one serialized object. If it is not a Classifier, the cast throws ClassCastException.
	 */
	public static Classifier loadClassifier(File f) throws Exception { 
		FileInputStream fis = new FileInputStream(f); 
		ObjectInputStream in = new ObjectInputStream(fis); 
		Classifier cl=(Classifier) in.readObject(); 
		in.close(); 
		return cl; 
	}
}
