/*
 * Declares access to a DataSource2 and the processing of a Record with a Continuation2.
 */
package unnamed;

public interface Processor {
    DataSource2 getData();

    Object process(Record record, Continuation2 continuation);
}
