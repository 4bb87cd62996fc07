/*
 * Lazily maps a source Sequence through a transformer. Each iterator() call opens a fresh iterator
 * on the source. Each next() pulls one source element and returns transformer.invoke applied to
 * it, so nothing is computed until elements are requested. The static access methods let the inner
 * iterator read the outer fields.
 */
package unnamed;

import java.util.Iterator;

public final class TransformingSequence<T, R> implements Sequence<R> {
    public final Sequence<? extends T> sequence;
    public final CloseHandler<? super T, ? extends R> transformer;

    public TransformingSequence(Sequence<? extends T> sequence, CloseHandler<? super T, ? extends R> closeHandler) {
        ArgumentChecks.checkNotNull(sequence, "sequence");
        ArgumentChecks.checkNotNull(closeHandler, "transformer");
        this.sequence = sequence;
        this.transformer = closeHandler;
    }

    public static final Sequence access$getSequence$p(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final CloseHandler access$getTransformer$p(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override // unnamed.Sequence
    public Iterator<R> iterator() {
        return new TransformingIterator();
    }

    public final class TransformingIterator implements Iterator<R>, KotlinReadOnlyMarker {
        public final Iterator<T> siterator;

        TransformingIterator() {
            this.siterator = TransformingSequence.access$getSequence$p(TransformingSequence.this).iterator();
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.siterator.hasNext();
        }

        @Override // java.util.Iterator
        public R next() {
            // hasNext and next delegate straight to the source iterator, so exhaustion and calls
            // past the end behave exactly as the source iterator does.
            return (R) TransformingSequence.access$getTransformer$p(TransformingSequence.this).invoke(this.siterator.next());
        }

        /**
         * Removal is rejected because the iterator is a read-only view of transformed values.
         */
        @Override // java.util.Iterator
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
