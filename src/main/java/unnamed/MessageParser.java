/*
 * Declares how a message type is parsed, either from a g or from a byte array, each with an l,
 * plus a partial variant that takes the same g input.
 */
package unnamed;

import com.google.protobuf.InvalidProtocolBufferException;

public interface MessageParser<MessageType> {
    MessageType parseFrom(com.google.protobuf.g input, com.google.protobuf.l registry) throws InvalidProtocolBufferException;

    MessageType parseFrom(byte[] bytes, com.google.protobuf.l registry) throws InvalidProtocolBufferException;

    MessageType parsePartialFrom(com.google.protobuf.g input, com.google.protobuf.l registry) throws InvalidProtocolBufferException;
}
