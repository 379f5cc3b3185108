/*
 * Stand-in for the cogitant native engine library (libcogitant). The engine is not rebuilt: this
 * file compiles to an empty shared object, so that System.loadLibrary("cogitant") in 004_cogui's
 * AutoriteFinderApplication3 finds a library. It holds no code; cogitant.jni.Environment (stubs/)
 * still reports the engine as unavailable.
 */
