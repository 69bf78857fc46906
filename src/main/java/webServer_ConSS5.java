/*
 * Predicts a three-state secondary structure (E, C or H) for each residue of each protein by
 * combining the outputs of five predictors with a serialized Weka model. main reads records from a
 * FASTA-like file and checks them. Each record is a '>' header followed by exactly 16 lines: the
 * amino-acid sequence and fifteen per-residue predictor rows. Each protein becomes a residue-by-25
 * feature matrix, and every residue of every protein is written, in input order, to an ARFF file.
 * Each row of that file is classified with the model that loadClassifier deserializes. The results
 * are mapped back to proteins by counting residues against the stored lengths, and isolated helix
 * calls are smoothed before each protein's header, sequence and prediction are written.
 */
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

public class webServer_ConSS5 {
	/**
	 * Every format problem prints a message and calls System.exit(0) instead of throwing, so the
	 * exit status alone does not tell a failed run from a successful one.
	 */
	public static void main(String args[]) throws Exception{
		
		// All file names are relative to the working directory: this input, feature25.arff,
		// SScon5.model and output_SScon5.pred.
		File finput = new File("example_SScon5.fasta");			//input file
		BufferedReader br_input = new BufferedReader(new FileReader(finput));
		
		// These are parallel arrays indexed by protein number. Row 0 of prediction is the
		// amino-acid sequence; rows 1 to 15 are predictor outputs, either one character per
		// residue or comma-separated numbers.
		String prediction[][] = new String[10000][16];
		String pro_name[] = new String[10000];
		int pro_length[] = new int[10000];
		int pro_index = 0;
		String pro_AminoAcids[] = new String[10000];
		
		String line = br_input.readLine();
		while(line != null){
			// The empty-string test comes first, so taking the first character cannot throw on a
			// blank line; lines before the first header fall to the else branch and are skipped.
			if((!line.equals("")) && (line.toCharArray()[0] == '>')){
				pro_name[pro_index] = line;
				int k = 0;
				line = br_input.readLine();
				// Body lines are read until the next header or the end of the file; the header
				// that stops the loop stays in line, so the outer loop takes it as the next record
				// without another read.
				while(line != null){
					if(line.equals("")){
						line = br_input.readLine();
						continue;
					}
					
					if(line.toCharArray()[0] == '>'){
						break;
					}
					else{
						// Lines past the 16th are counted but not stored, so the check below reports them.
						if (k < 16){
							prediction[pro_index][k] = line;
						}
						k++;
						line = br_input.readLine();
					}
				}
				
				//double check
				if (k != 16) {
					// The run exits unless the record has exactly 16 non-empty body lines; for
					// example, a record with 14 lines prints 2.
					System.out.println("missed prediction results from " + (16-k) + " predictors !!");
					System.exit(0);	
				}
				pro_AminoAcids[pro_index] = prediction[pro_index][0];
				// The protein length comes from the sequence row, and every other row is checked
				// against it.
				pro_length[pro_index] = prediction[pro_index][0].length();
				for (int i=1; i<16; i++){
					// A row passes if either its character count or its number of comma-separated
					// fields equals the length, so one test covers state strings and score lists;
					// for length 3, both "EHC" and "0.1,0.5,0.4" pass.
					if ((prediction[pro_index][i].length() != pro_length[pro_index]) && (prediction[pro_index][i].split("\\,").length != pro_length[pro_index])) {
						// The row index picks which predictor and which value the message names.
						switch (i){
						case 1:
							System.out.println("check the predicted SS state from SSpro !!");
							break;
						case 2:
							System.out.println("check the predicted SS state from PROTEUS !!");
							break;
						case 3:
							System.out.println("check the confidence scores from PROTEUS !!");
							break;
						case 4:
							System.out.println("check the predicted SS state from SPINE X !!");
							break;
						case 5:
							System.out.println("check the probability value of strand from SPINE X !!");
							break;
						case 6:
							System.out.println("check the probability value of coil from SPINE X !!");
							break;
						case 7:
							System.out.println("check the probability value of helix from SPINE X !!");
							break;
						case 8:
							System.out.println("check the predicted SS state from PSIPRED !!");
							break;
						case 9:
							System.out.println("check the probability value of strand from PSIPRED !!");
							break;
						case 10:
							System.out.println("check the probability value of coil from PSIPRED !!");
							break;
						case 11:
							System.out.println("check the probability value of helix from PSIPRED !!");
							break;
						case 12:
							System.out.println("check the predicted SS state from PORTER !!");
							break;
						case 13:
							System.out.println("check the probability value of strand from PORTER !!");
							break;
						case 14:
							System.out.println("check the probability value of coil from PORTER !!");
							break;
						case 15:
							System.out.println("check the probability value of helix from PORTER !!");
							break;
						default:
							System.out.println("index error !!");
							break;
						}
						System.exit(0);
					}
				}
				
				pro_index++;
				
				// The check comes after the increment, so the run stops once the 10000th protein
				// has been stored; this keeps pro_index inside the 10000-slot arrays.
				if (pro_index > 9999) {
					System.out.println("sequence number exceed the limit 10000, please use less sequences for one time !!!");
					System.exit(0);
				}
			}
			else{
				line = br_input.readLine();
			}
		}
		br_input.close();
	
//---------------------------------------------------------------------		
		
		List<double [][]> allFeature = new ArrayList<double [][]>();
// extract features from each predictor -> [residue_len, 25]
		for (int pp=0; pp<pro_index; pp++){
			// Columns 0 to 14 hold one-hot state flags, three per state row in E, C, H order.
			// Column 15 holds the scaled confidence, and columns 16 to 24 hold the E, C, H
			// probabilities from three predictors.
			double dataFT[][] = new double[pro_length[pp]][25];
			// Each case reads one row and fills only its own columns, so the order of the cases
			// does not change the matrix.
			for (int i=1; i<16; i++){
				switch (i){
				case 1:
					String SSpro = prediction[pp][1];
					for (int aa=0; aa<SSpro.length(); aa++){
						//[1]-SSpro_E
						//[2]-SSpro_C
						//[3]-SSpro_H
						switch (SSpro.toCharArray()[aa]){
						// Each state character is one-hot encoded, and any letter outside the
						// accepted ones ends the run.
						case 'E':
							dataFT[aa][0] = 1;	//E
							dataFT[aa][1] = 0;	//C
							dataFT[aa][2] = 0;	//H
							break;
						case 'H':
							dataFT[aa][0] = 0;	//E
							dataFT[aa][1] = 0;	//C
							dataFT[aa][2] = 1;	//H
							break;
						case 'C':
							dataFT[aa][0] = 0;	//E
							dataFT[aa][1] = 1;	//C
							dataFT[aa][2] = 0;	//H
							break;
						default:
							System.out.println("not a state from the 3 states");
							System.exit(0);
							break;
						}
					}
					break;
				case 2:
					String PROTEUS = prediction[pp][2];
					for (int aa=0; aa<PROTEUS.length(); aa++){
						//[4]-PROTEUS_E
						//[5]-PROTEUS_C
						//[6]-PROTEUS_H
						switch (PROTEUS.toCharArray()[aa]){
						// This row also accepts B, counted as strand, and T, counted as coil.
						case 'E':
						case 'B':
							dataFT[aa][3] = 1;	//E
							dataFT[aa][4] = 0;	//C
							dataFT[aa][5] = 0;	//H
							break;
						case 'H':
							dataFT[aa][3] = 0;	//E
							dataFT[aa][4] = 0;	//C
							dataFT[aa][5] = 1;	//H
							break;
						case 'C':
						case 'T':
							dataFT[aa][3] = 0;	//E
							dataFT[aa][4] = 1;	//C
							dataFT[aa][5] = 0;	//H
							break;
						default:
							System.out.println("not a state from the 3 states");
							System.exit(0);
							break;
						}
					}
					break;
				case 3:
					String PROTEUS_conf = prediction[pp][3];
					// Confidence fields must be integers and are divided by 10, so "7" becomes
					// 0.7; a non-integer field throws NumberFormatException.
					for (int aa=0; aa<PROTEUS_conf.split("\\,").length; aa++){
						//[16]-PROTEUS_conf
						dataFT[aa][15] = Integer.parseInt(PROTEUS_conf.split("\\,")[aa])/10.0d;
					}
					break;
				case 4:
					String SPINEX = prediction[pp][4];
					for (int aa=0; aa<SPINEX.length(); aa++){
						//[7]-SPINEX_E
						//[8]-SPINEX_C
						//[9]-SPINEX_H
						switch (SPINEX.toCharArray()[aa]){
						case 'E':
							dataFT[aa][6] = 1;	//E
							dataFT[aa][7] = 0;	//C
							dataFT[aa][8] = 0;	//H
							break;
						case 'H':
							dataFT[aa][6] = 0;	//E
							dataFT[aa][7] = 0;	//C
							dataFT[aa][8] = 1;	//H
							break;
						case 'C':
							dataFT[aa][6] = 0;	//E
							dataFT[aa][7] = 1;	//C
							dataFT[aa][8] = 0;	//H
							break;
						default:
							System.out.println("not a state from the 3 states");
							System.exit(0);
							break;
						}
					}
					break;
				case 5:
					String SPINEX_probE = prediction[pp][5];
					// Probability fields are parsed as given, with no scaling.
					for (int aa=0; aa<SPINEX_probE.split("\\,").length; aa++){
						//[17]-SPINEX_proE
						dataFT[aa][16] = Double.parseDouble(SPINEX_probE.split("\\,")[aa]);
					}
					break;
				case 6:
					String SPINEX_probC = prediction[pp][6];
					for (int aa=0; aa<SPINEX_probC.split("\\,").length; aa++){
						//[18]-SPINEX_proC
						dataFT[aa][17] = Double.parseDouble(SPINEX_probC.split("\\,")[aa]);
					}
					break;
				case 7:
					String SPINEX_probH = prediction[pp][7];
					for (int aa=0; aa<SPINEX_probH.split("\\,").length; aa++){
						//[19]-SPINEX_proH
						dataFT[aa][18] = Double.parseDouble(SPINEX_probH.split("\\,")[aa]);
					}
					break;
				case 8:
					String PSIPRED = prediction[pp][8];
					for (int aa=0; aa<PSIPRED.length(); aa++){
						//[10]-PSIPRED_E
						//[11]-PSIPRED_C
						//[12]-PSIPRED_H
						switch (PSIPRED.toCharArray()[aa]){
						case 'E':
							dataFT[aa][9] = 1;	//E
							dataFT[aa][10] = 0;	//C
							dataFT[aa][11] = 0;	//H
							break;
						case 'H':
							dataFT[aa][9] = 0;	//E
							dataFT[aa][10] = 0;	//C
							dataFT[aa][11] = 1;	//H
							break;
						case 'C':
							dataFT[aa][9] = 0;	//E
							dataFT[aa][10] = 1;	//C
							dataFT[aa][11] = 0;	//H
							break;
						default:
							System.out.println("not a state from the 3 states");
							System.exit(0);
							break;
						}
					}
					break;
				case 9:
					String PSIPRED_probE = prediction[pp][9];
					for (int aa=0; aa<PSIPRED_probE.split("\\,").length; aa++){
						//[20]-PSIPRED_proE
						dataFT[aa][19] = Double.parseDouble(PSIPRED_probE.split("\\,")[aa]);
					}
					break;
				case 10:
					String PSIPRED_probC = prediction[pp][10];
					for (int aa=0; aa<PSIPRED_probC.split("\\,").length; aa++){
						//[21]-PSIPRED_proC
						dataFT[aa][20] = Double.parseDouble(PSIPRED_probC.split("\\,")[aa]);
					}
					break;
				case 11:
					String PSIPRED_probH = prediction[pp][11];
					for (int aa=0; aa<PSIPRED_probH.split("\\,").length; aa++){
						//[22]-PSIPRED_proH
						dataFT[aa][21] = Double.parseDouble(PSIPRED_probH.split("\\,")[aa]);
					}
					break;
				case 12:
					String PORTER = prediction[pp][12];
					for (int aa=0; aa<PORTER.length(); aa++){
						//[13]-PORTER_E
						//[14]-PORTER_C
						//[15]-PORTER_H
						switch (PORTER.toCharArray()[aa]){
						case 'E':
							dataFT[aa][12] = 1;		//E
							dataFT[aa][13] = 0;		//C
							dataFT[aa][14] = 0;		//H
							break;
						case 'H':
							dataFT[aa][12] = 0;		//E
							dataFT[aa][13] = 0;		//C
							dataFT[aa][14] = 1;		//H
							break;
						case 'C':
							dataFT[aa][12] = 0;		//E
							dataFT[aa][13] = 1;		//C
							dataFT[aa][14] = 0;		//H
							break;
						default:
							System.out.println("not a state from the 3 states");
							System.exit(0);
							break;
						}
					}
					break;
				case 13:
					String PORTER_probE = prediction[pp][13];
					for (int aa=0; aa<PORTER_probE.split("\\,").length; aa++){
						//[23]-PORTER_proE
						dataFT[aa][22] = Double.parseDouble(PORTER_probE.split("\\,")[aa]);
					}
					break;
				case 14:
					String PORTER_probC = prediction[pp][14];
					for (int aa=0; aa<PORTER_probC.split("\\,").length; aa++){
						//[24]-PORTER_proC
						dataFT[aa][23] = Double.parseDouble(PORTER_probC.split("\\,")[aa]);
					}
					break;
				case 15:
					String PORTER_probH = prediction[pp][15];
					for (int aa=0; aa<PORTER_probH.split("\\,").length; aa++){
						//[25]-PORTER_proH
						dataFT[aa][24] = Double.parseDouble(PORTER_probH.split("\\,")[aa]);
					}
					break;
				default:
					System.out.println("index error !!");
					break;
				}
			}
			// One matrix is added per protein in input order; the ARFF rows and later the
			// predictions follow this same order.
			allFeature.add(dataFT);
		}

//---------------------------------------------------------------------		

		File fArff = new File("feature25.arff");
		// The ARFF header declares the 25 features in the same order as the matrix columns, then
		// the class.
		PrintWriter pwArff = new PrintWriter(fArff);
		pwArff.println("@relation feature");
		pwArff.println();
		
		pwArff.println("@attribute SSpro_E numeric");			//[1]-SSpro_E
		pwArff.println("@attribute SSpro_C numeric");			//[2]-SSpro_C
		pwArff.println("@attribute SSpro_H numeric");			//[3]-SSpro_H
		pwArff.println("@attribute PROTEUS_E numeric");		//[4]-PROTEUS_E
		pwArff.println("@attribute PROTEUS_C numeric");		//[5]-PROTEUS_C
		pwArff.println("@attribute PROTEUS_H numeric");		//[6]-PROTEUS_H
		pwArff.println("@attribute SPINEX_E numeric");			//[7]-SPINEX_E
		pwArff.println("@attribute SPINEX_C numeric");			//[8]-SPINEX_C
		pwArff.println("@attribute SPINEX_H numeric");			//[9]-SPINEX_H
		pwArff.println("@attribute PSIPRED_E numeric");		//[10]-PSIPRED_E
		pwArff.println("@attribute PSIPRED_C numeric");		//[11]-PSIPRED_C
		pwArff.println("@attribute PSIPRED_H numeric");		//[12]-PSIPRED_H
		pwArff.println("@attribute PORTER_E numeric");			//[13]-PORTER_E
		pwArff.println("@attribute PORTER_C numeric");			//[14]-PORTER_C
		pwArff.println("@attribute PORTER_H numeric");			//[15]-PORTER_H
		pwArff.println("@attribute PROTEUS_confidence numeric");//[16]-PROTEUS_confidence
		pwArff.println("@attribute SPINEX_proE numeric");		//[17]-SPINEX_proE
		pwArff.println("@attribute SPINEX_proC numeric");		//[18]-SPINEX_proC
		pwArff.println("@attribute SPINEX_proH numeric");		//[19]-SPINEX_proH
		pwArff.println("@attribute PSIPRED_proE numeric");		//[20]-PSIPRED_proE
		pwArff.println("@attribute PSIPRED_proC numeric");		//[21]-PSIPRED_proC
		pwArff.println("@attribute PSIPRED_proH numeric");		//[22]-PSIPRED_proH
		pwArff.println("@attribute PORTER_proE numeric");		//[23]-PORTER_proE
		pwArff.println("@attribute PORTER_proC numeric");		//[24]-PORTER_proC
		pwArff.println("@attribute PORTER_proH numeric");		//[25]-PORTER_proH
		// The class attribute is last, which matches setClassIndex below. Its label order decides
		// how the classifier's numeric output is turned back into a letter.
		pwArff.println("@attribute class {E,C,H}");
		pwArff.println();
		pwArff.println("@data");
		
		for (int i=0; i<allFeature.size(); i++){
			double ftPerProtein[][] = allFeature.get(i);
			for (int rr=0; rr<ftPerProtein.length; rr++){
				for (int cc=0; cc<ftPerProtein[rr].length; cc++){
					// The 25 features of one residue are written in column order, each followed by
					// a comma.
					pwArff.print(ftPerProtein[rr][cc] + ",");
				}
				// Every row gets the class value C because the real class is not known; it only
				// has to be one of the declared labels for the file to load.
				pwArff.println('C');
				pwArff.println();
			}
		}
		
		pwArff.flush();
		pwArff.close();
		
		int count_residue = 0;
		int count_protein = 0;
		
		PrintWriter pwout = new PrintWriter(new File("output_SScon5.pred"));
		// The first protein's header and sequence are written before the loop. Each later one is
		// written when the previous protein's last residue is reached.
		pwout.println(pro_name[count_protein]);
		pwout.println(pro_AminoAcids[count_protein]);

		FileReader frArff = new FileReader(fArff);
		// Reading the file back gives one instance per residue, in the same protein-then-residue
		// order in which the rows were written.
		Instances tst = new Instances(frArff);
		frArff.close();
		tst.setClassIndex(tst.numAttributes()-1);

		File fmodel = new File("SScon5.model");
        // The model is read from disk once and used for every instance.
        Classifier cl = loadClassifier(fmodel);
         
        // ssPred holds one label per instance, at the same index as the instance.
        String ssPred[] = new String[tst.numInstances()];
        for (int k = 0; k < tst.numInstances(); k++) {
        	Instance inst = tst.instance(k);
        	// classifyInstance returns the label index as a double, and the cast gives its
        	// position among E, C, H; for example, 2.0 becomes H.
        	int currentCl = (int) cl.classifyInstance(inst);
        	ssPred[k] = tst.classAttribute().value(currentCl);
        }

        // delete the feature file
        fArff.delete();
        
        // k runs across all residues of all proteins. count_residue is the position inside the
        // current protein and count_protein is that protein's index; both are advanced by the
        // length check below.
        for (int k = 0; k < tst.numInstances(); k++) {
        	
        	// convert a single 'H' between non-helix neighbours to 'C' (or 'E' between two 'E')
        	// The first and last residues of each protein have no neighbour in it and are kept.
        	if ((count_residue>0) && (count_residue<pro_length[count_protein]-1)){
        		// The bounds test keeps k-1 and k+1 inside the same protein. An H between C and C,
        		// between C and E, or between E and C becomes C, while an H between E and E
        		// becomes E. For example, "CHE" gives "CCE" and "EHE" gives "EEE", and helices of
        		// two or more residues are left alone.
        		if      ((ssPred[k].equals("H")) && (ssPred[k-1].equals("C")) && (ssPred[k+1].equals("C"))){
        			ssPred[k] = "C";
        		}
        		else if ((ssPred[k].equals("H")) && (ssPred[k-1].equals("C")) && (ssPred[k+1].equals("E"))){
        			ssPred[k] = "C";
        		}
        		else if ((ssPred[k].equals("H")) && (ssPred[k-1].equals("E")) && (ssPred[k+1].equals("C"))){
        			ssPred[k] = "C";
        		}
        		else if ((ssPred[k].equals("H")) && (ssPred[k-1].equals("E")) && (ssPred[k+1].equals("E"))){
        			ssPred[k] = "E";
        		}
        	}
        	
        	pwout.print(ssPred[k]);
        	count_residue++;
			// After a protein's last residue is printed, its line is closed and the counters move
			// on. The next protein's header and sequence are printed only if one remains.
			if (count_residue == pro_length[count_protein]){
				pwout.println();
				count_residue = 0;
				count_protein++;
				if (count_protein < pro_index){
					pwout.println(pro_name[count_protein]);
					pwout.println(pro_AminoAcids[count_protein]);
				}
				else if (count_protein > pro_index){
					// The run stops if there are more instances than the stored protein lengths
					// account for.
					System.out.println("split residues error !!");
					System.exit(0);
				}
			}
        }
        
        // The file ends with a blank line after the last prediction string.
        pwout.println();
        
		pwout.flush();
		pwout.close();
		
		System.out.println("Done!");
	}
	
	/**
	 * Uses Java serialization to read the first object in the file and casts it to a Weka
	 * Classifier; a file holding another type throws ClassCastException.
	 */
	public static Classifier loadClassifier(File f) throws Exception{
        
		FileInputStream fis = new FileInputStream(f);
        ObjectInputStream in = new ObjectInputStream(fis);
        Classifier cl = (Classifier) in.readObject();
        in.close();
        return cl;
    }
}
