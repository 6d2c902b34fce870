/*
 * Runs an endless console loop that reads a file name, frame rate and buffer size from standard
 * input. It then hands them to a fresh Optimizer each round.
 */
package com.tellalio.android.test.previewframe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main {

    private static Optimizer optimizer;

    /**
     * Console application: repeatedly asks for a file, frame rate and buffer size
     * and runs the Optimizer on them.
     */
    public static void main(String[] args) {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        while(true) {
            try {
                System.out.println("File: ");
                String fileName = br.readLine();

                int fps=30;
                System.out.println("Frame Rate: ");
                // Any unparsable entry, including an empty line, keeps the default; typing "abc"
                // leaves fps at 30.
                try {
                    fps = Integer.parseInt(br.readLine());
                } catch (Exception e) {
                    System.out.println("Invalid frame rate! Restoring to default (=30)");
                }

                int dynArea = 8;
                System.out.println("Buffer size: ");
                try {
                    dynArea = Integer.parseInt(br.readLine());
                } catch (Exception e) {
                    System.out.println("Invalid buffer size! Restoring to default (=8)");
                }

                // A new Optimizer is created for each round, so no state carries over from earlier
                // runs; the static field holds only the latest one.
                optimizer = new Optimizer();
                optimizer.optimize(fileName, fps, dynArea);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
