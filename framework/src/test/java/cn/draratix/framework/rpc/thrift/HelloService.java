/*
 * Client and Processor speak a one-method Thrift protocol through one shared struct class. Client
 * writes a hello_args struct through TServiceClient and reads back a hello_result struct.
 * Processor maps the method name hello to a ProcessFunction that reads the args, calls the Iface
 * and returns the result for writing. StringStruct takes its struct name, field name and field id
 * as constructor arguments, so one class serves as the args (field 1) and as the result (field 0).
 */
package cn.draratix.framework.rpc.thrift;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The service "service HelloService { string hello(1: string name) }" in the form the Thrift 0.9.3
 * compiler gives it (Iface, Client, Processor and the call's args/result structs), written out
 * small: both structs hold one string field and read and write it as the compiler's standard scheme
 * does.
 */
public class HelloService {

	public interface Iface {
		public String hello(String name) throws TException;
	}

	public static class Client extends TServiceClient implements Iface {
		public Client(TProtocol prot) {
			super(prot, prot);
		}

		public String hello(String name) throws TException {
			// Field id 1 must match the one in getEmptyArgsInstance; otherwise the server skips
			// the field and the implementation receives a null name.
			sendBase("hello", new StringStruct("hello_args", "name", (short) 1, name));
			StringStruct result = new StringStruct("hello_result", "success", (short) 0, null);
			// receiveBase checks that the reply is for hello and fills result; an exception reply
			// from the server is thrown as TApplicationException from here.
			receiveBase(result, "hello");
			// A null value means the reply had no success field, which is what StringStruct.write
			// produces when the implementation returned null.
			if (result.value != null)
				return result.value;
			throw new TApplicationException(TApplicationException.MISSING_RESULT, "hello failed: unknown result");
		}
	}

	public static class Processor<I extends Iface> extends TBaseProcessor<I> {
		public Processor(I iface) {
			// TBaseProcessor dispatches calls by method name through this map, so the key must
			// equal the name the Client sends.
			super(iface, processMap(new HashMap<String, ProcessFunction<I, ? extends TBase>>()));
		}

		private static <I extends Iface> Map<String, ProcessFunction<I, ? extends TBase>> processMap(Map<String, ProcessFunction<I, ? extends TBase>> processMap) {
			processMap.put("hello", new ProcessFunction<I, StringStruct>("hello") {
				public StringStruct getEmptyArgsInstance() {
					return new StringStruct("hello_args", "name", (short) 1, null);
				}

				// Returning false makes the processor write a reply, which the Client's
				// receiveBase waits for.
				protected boolean isOneway() {
					return false;
				}

				public TBase getResult(I iface, StringStruct args) throws TException {
					// Field id 0 matches the result struct the Client reads into.
					return new StringStruct("hello_result", "success", (short) 0, iface.hello(args.value));
				}
			});
			return processMap;
		}
	}

	/** A struct of one optional string field. */
	public static class StringStruct implements TBase<StringStruct, StringStruct.Fields> {
		/**
		 * A single constant stands for the one field whatever its real id; fieldForId is what
		 * compares against the actual id.
		 */
		public enum Fields implements TFieldIdEnum {
			VALUE;

			public short getThriftFieldId() {
				return 0;
			}

			public String getFieldName() {
				return "value";
			}
		}

		/**
		 * These descriptors are fixed for each instance, which is what lets one class act as both
		 * args and result.
		 */
		final TStruct struct;
		final TField field;
		String value;

		StringStruct(String name, String fieldName, short id, String value) {
			this.struct = new TStruct(name);
			this.field = new TField(fieldName, TType.STRING, id);
			this.value = value;
		}

		public void read(TProtocol iprot) throws TException {
			iprot.readStructBegin();
			// Reads until the STOP marker; a field with another id or a non-string type is
			// skipped, so extra fields from the peer don't break the read.
			for (TField f = iprot.readFieldBegin(); f.type != TType.STOP; f = iprot.readFieldBegin()) {
				if (f.id == field.id && f.type == TType.STRING)
					value = iprot.readString();
				else
					TProtocolUtil.skip(iprot, f.type);
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}

		public void write(TProtocol oprot) throws TException {
			oprot.writeStructBegin(struct);
			if (value != null) {
				oprot.writeFieldBegin(field);
				oprot.writeString(value);
				oprot.writeFieldEnd();
			}
			// With a null value no field is written, only STOP, so the reading side keeps its
			// value null.
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

		public Fields fieldForId(int fieldId) {
			return fieldId == field.id ? Fields.VALUE : null;
		}

		public boolean isSet(Fields f) {
			return value != null;
		}

		public Object getFieldValue(Fields f) {
			return value;
		}

		public void setFieldValue(Fields f, Object v) {
			value = (String) v;
		}

		/**
		 * Rebuilds the descriptors from their name and id, giving a separate struct with the same
		 * value.
		 */
		public StringStruct deepCopy() {
			return new StringStruct(struct.name, field.name, field.id, value);
		}

		public void clear() {
			value = null;
		}

		public int compareTo(StringStruct other) {
			// String.valueOf turns a null value into the text null, so two null values compare
			// equal without a NullPointerException.
			return String.valueOf(value).compareTo(String.valueOf(other.value));
		}
	}
}
