// Stand-in for the MongeElkan string similarity metric of an outside library that no registry
// serves. Its only caller, 003_cogui's ScriptContext, calls the constructor alone.
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class MongeElkan {
}
